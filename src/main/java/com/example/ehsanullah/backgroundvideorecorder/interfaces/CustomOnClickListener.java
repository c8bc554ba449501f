package com.example.ehsanullah.backgroundvideorecorder.interfaces;

import android.view.View;

/**
 * Callbacks for a tap and a long press on an item; position is the index of the tapped item in the
 * caller's list.
 */
public interface CustomOnClickListener
{
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
