/*
 * Shows a program's episodes as a list in the player's right-side panel, with the current episode
 * marked. The program and episode index travel in the fragment arguments. When the adapter reports
 * a change, the dialog and its host activity both close.
 */
package com.beltadex.magicen.adr.ui.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.base.BaseVideoRightDialog;
import com.beltadex.magicen.adr.ui.video.adapter.CatalogueAdapter;

/**
 * The player's episodes panel at the right edge. A tap on another episode opens the player on it
 * (CatalogueAdapter) and closes this panel and the player it came from.
 */
public class CatalogueDialog extends BaseVideoRightDialog {

    /**
     * The values go into arguments rather than fields, so the fragment gets them back when the
     * system recreates it. The keys must match the ones read in onCreateView.
     */
    public static CatalogueDialog newInstance(ProgramInfo programInfo, int mediaIndex) {
        CatalogueDialog dialog = new CatalogueDialog();
        Bundle args = new Bundle();
        args.putSerializable("program_info", programInfo);
        args.putInt("media_index", mediaIndex);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ProgramInfo programInfo = (ProgramInfo) getArguments().getSerializable("program_info");
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.dialog_catalogue, container, false);
        CatalogueAdapter adapter = new CatalogueAdapter(getActivity());
        adapter.setData(programInfo, programInfo.getMediaInfoList());
        // This marks the episode that is playing now; the index is the same one the player passed
        // to newInstance.
        adapter.setSelectedIndex(getArguments().getInt("media_index"));
        // the adapter changes only when a tap selects another episode
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The state-loss variant avoids an IllegalStateException if the host has already
                // saved its state when the change arrives.
                dismissAllowingStateLoss();
                // This finishes the activity that showed the panel, so the closed player does not
                // stay on the back stack behind the newly opened episode.
                getActivity().finish();
            }
        });
        // A vertical list; the inflated layout root must be the RecyclerView itself for the cast
        // above to hold.
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return list;
    }
}
