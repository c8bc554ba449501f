package com.example.ehsanullah.backgroundvideorecorder.models;

/**
 * One video of the list: display name, duration in ms, size in bytes as text, path, and whether
 * the user has selected it.
 */
public class Video
{
    private String videoName;
    private long videoDuration;
    private String videoSize;
    private String videoUrl;
    private boolean isSelected;

    public Video(String videoName, long videoDuration, String videoSize, String videoUrl, boolean isSelected)
    {
        this.videoName = videoName;
        this.videoDuration = videoDuration;
        this.videoSize = videoSize;
        this.videoUrl = videoUrl;
        this.isSelected = isSelected;
    }

    public String getVideoName()
    {
        return videoName;
    }

    public void setVideoName(String videoName)
    {
        this.videoName = videoName;
    }

    public long getVideoDuration()
    {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration)
    {
        this.videoDuration = videoDuration;
    }

    public String getVideoSize()
    {
        return videoSize;
    }

    public void setVideoSize(String videoSize)
    {
        this.videoSize = videoSize;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }
}
