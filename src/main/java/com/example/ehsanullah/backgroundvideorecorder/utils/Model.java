package com.example.ehsanullah.backgroundvideorecorder.utils;

/**
 * One list entry holding a video URL and its selection state. Selection starts off.
 */
public class Model
{
    private String videoUrl;
    private boolean isSelected = false;

    public Model(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    /**
     * Returns the URL passed to the constructor.
     */
    public String getText()
    {
        return videoUrl;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

}
