/*
 * Holds one radio-button row of a name-format list and reports taps on the whole row, with its
 * position, to the supplied listener.
 */
package com.example.ehsanullah.backgroundvideorecorder.viewholders;

import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.backgroundrecord.hiddencamera.videorecording.R;
import com.example.ehsanullah.backgroundvideorecorder.interfaces.CustomOnClickListener;

public class VideoNameFormatsListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public RadioButton rbVideoNameFormat;

    private CustomOnClickListener customOnClickListener;


    public VideoNameFormatsListViewHolder(View itemView, CustomOnClickListener customOnClickListener) {
        super(itemView);
        this.customOnClickListener = customOnClickListener;

        rbVideoNameFormat = itemView.findViewById(R.id.rb_video_name_format);
        // A tap anywhere in the row, not only on the button, reaches onClick below.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed, and it
        // is passed on unchanged.
        customOnClickListener.onClick(v, getAdapterPosition());
    }
}
