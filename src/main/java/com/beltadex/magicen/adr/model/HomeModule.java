/*
 * One home-page section: its id, its title and its ProgramInfo list, with getters only.
 */
package com.beltadex.magicen.adr.model;

import java.util.List;

/** A recommended module of the home page. */
public class HomeModule {
    private String id;
    private String title;
    private List<ProgramInfo> programs;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public List<ProgramInfo> getPrograms() { return programs; }
}
