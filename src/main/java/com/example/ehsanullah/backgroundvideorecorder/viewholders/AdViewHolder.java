/*
 * Finds the native-ad container, title, description and image views once, so an adapter can fill
 * them through public fields. setVisibility switches the row between wrap-height, full-width shown
 * and zero-size gone.
 */
package com.example.ehsanullah.backgroundvideorecorder.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.backgroundrecord.hiddencamera.videorecording.R;
import com.example.ehsanullah.backgroundvideorecorder.interfaces.CustomOnClickListener;
import com.example.ehsanullah.backgroundvideorecorder.models.Video;

import java.util.ArrayList;

public class AdViewHolder extends RecyclerView.ViewHolder {
    private CustomOnClickListener customOnClickListener;

    public LinearLayout llStartAppNative;
    public TextView tvAdTitle, tvAdDescription;
    public ImageView ivAdImage;

    private AppCompatActivity appCompatActivity;
    private ArrayList<Video> videosList;

    public AdViewHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView);
        this.appCompatActivity = appCompatActivity;

        llStartAppNative = itemView.findViewById(R.id.ll_startapp_native_1);
        tvAdTitle = itemView.findViewById(R.id.tv_ad_title);
        tvAdDescription = itemView.findViewById(R.id.tv_ad_description);
        ivAdImage = itemView.findViewById(R.id.iv_ad_image);

        // A TextView can marquee-scroll only while selected, so long ad text can scroll if the
        // layout enables marquee ellipsizing.
        tvAdTitle.setSelected(true);
        tvAdDescription.setSelected(true);
    }

    public void setVisibility(boolean isVisible) {
        // Collapse the row to zero size when hidden so it takes no space in the list
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        if (isVisible) {
            param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            param.width = LinearLayout.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            param.height = 0;
            param.width = 0;
        }

        // Setting the params back requests a new layout; changing the fields alone would leave the
        // old size on screen.
        itemView.setLayoutParams(param);
    }
}
