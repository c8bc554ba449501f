/*
 * Caches the title, duration, size, thumbnail and menu views of a video row. It sends taps and
 * long presses on the row to one CustomOnClickListener, each with the row's adapter position. The
 * constructor wires both row listeners, which forward through small private helpers, so the
 * listener passed in must be non-null before any touch arrives.
 */
package com.example.ehsanullah.backgroundvideorecorder.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.backgroundrecord.hiddencamera.videorecording.R;
import com.example.ehsanullah.backgroundvideorecorder.interfaces.CustomOnClickListener;
import com.example.ehsanullah.backgroundvideorecorder.models.Video;

import java.util.ArrayList;

public class VideosListViewHolder extends RecyclerView.ViewHolder{
    public TextView tvVideoTitle, tvVideoDuration, tvVideoSize;
    public ImageView ivVideoImage,more;

    private CustomOnClickListener customOnClickListener;

    private AppCompatActivity appCompatActivity;
    private ArrayList<Video> videosList;

    public VideosListViewHolder(View itemView, AppCompatActivity appCompatActivity, ArrayList<Video> videosList, CustomOnClickListener customOnClickListener) {
        super(itemView);

        this.appCompatActivity     = appCompatActivity;
        this.videosList            = videosList;
        this.customOnClickListener = customOnClickListener;

        tvVideoTitle    = itemView.findViewById(R.id.tv_video_title);
        tvVideoDuration = itemView.findViewById(R.id.tv_video_duration);
        tvVideoSize     = itemView.findViewById(R.id.tv_video_size);
        ivVideoImage    = itemView.findViewById(R.id.iv_video_image);
        more= itemView.findViewById(R.id.more_menue);

        // Only the title is selected, so only it can marquee-scroll when its layout enables
        // marquee ellipsizing.
        tvVideoTitle.setSelected(true);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at tap time, so it reflects moves since binding; it can be
                // NO_POSITION (-1) during removal.
                callCustomOnClickListener(v, getAdapterPosition());
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                callCustomOnLongClickListener(v,getAdapterPosition());

                // Returning true consumes the long press, so the plain click listener does not
                // also fire when the finger lifts.
                return true;
            }
        });


    }

    private void callCustomOnLongClickListener(View v, int adapterPosition) {

        customOnClickListener.onLongClick(v,adapterPosition);

    }

    private void callCustomOnClickListener(View v, int pos) {


        customOnClickListener.onClick(v, pos);
    }


}
