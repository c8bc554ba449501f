package com.example.ehsanullah.backgroundvideorecorder.models;

import com.orm.SugarRecord;

/**
 * How the video list is shown, kept as the row with id 1: viewType is "List" or "Grid", sortBy is
 * "Name", "Oldest" or "Recent".
 */
public class VideosListViewFormat extends SugarRecord
{
    private String viewType;
    private String sortBy;

    public String getViewType()
    {
        return viewType;
    }

    public void setViewType(String viewType)
    {
        this.viewType = viewType;
    }

    public String getSortBy()
    {
        return sortBy;
    }

    public void setSortBy(String sortBy)
    {
        this.sortBy = sortBy;
    }
}
