/*
 * Loads the recommended modules for the level saved in AppPrefs and shows each one as a title over
 * a horizontal row of programs. onLoadData drives everything: it labels the level button, shows
 * the loading state, disposes any request still running and fetches again. The callback fills the
 * shared modules list that ModuleAdapter reads. Choosing a level in the popup saves it and
 * reloads, the search button opens SearchActivity, and the pending request is disposed on destroy.
 */
package com.beltadex.magicen.adr.ui.main;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.AssetLevel;
import com.beltadex.magicen.adr.model.HomeModule;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.main.adapter.RecListAdapter;
import com.beltadex.magicen.adr.ui.search.SearchActivity;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Home: the server's recommended modules for the chosen level, each a titled horizontal row.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private LoadingView loadingView;
    private TextView levelButton;
    /**
     * Shared with ModuleAdapter, which reads it directly; onSuccess replaces its contents as a
     * whole.
     */
    private final List<HomeModule> modules = new ArrayList<>();
    private ModuleAdapter adapter;
    /**
     * The fetch in flight, kept so that a reload or onDestroy can dispose it before its callback
     * touches the views.
     */
    private Disposable request;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.home_loading_view);
        levelButton = (TextView) view.findViewById(R.id.tv_home_level);
        levelButton.setOnClickListener(this);
        view.findViewById(R.id.tv_home_search).setOnClickListener(this);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_home_modules);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ModuleAdapter();
        list.setAdapter(adapter);
    }

    @Override
    protected void onLoadData() {
        int level = AppPrefs.getHomeLevel(getContext());
        String label = AssetLevel.getAssetLevel(level);
        // An empty label from AssetLevel falls back to the all-levels text.
        levelButton.setText(label.isEmpty() ? getString(R.string.home_level_all) : label);
        loadingView.showLoading();
        // The older request is disposed first, so a quick reload or level change cannot let a late
        // answer overwrite the newer one.
        if (request != null) {
            request.dispose();
        }
        request = ApiClient.fetchHomeModules(level, new ApiCallback<Messages.HOME_MODULE_LIST>() {
            @Override
            public void onSuccess(Messages.HOME_MODULE_LIST result) {
                modules.clear();
                // A null data field is treated as an empty list, which leads to the empty state
                // below.
                if (result.data != null) {
                    modules.addAll(result.data);
                }
                // The adapter is notified even when the list ends up empty, so rows from an
                // earlier level are cleared.
                adapter.notifyDataSetChanged();
                if (modules.isEmpty()) {
                    loadingView.setEmpty(R.string.home_empty);
                } else {
                    loadingView.showContent();
                }
            }

            @Override
            public void onError(ApiError error) {
                loadingView.showError(R.string.load_failed_click_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry runs the whole load again and re-reads the saved level.
                        onLoadData();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only two views use this listener: the search button opens search, and any other view is
        // the level button.
        if (v.getId() == R.id.tv_home_search) {
            startActivity(new Intent(getContext(), SearchActivity.class));
            return;
        }
        // The popup opens on the saved level; a chosen level is saved before the reload, so
        // onLoadData reads the new value.
        QualityPopupWindow popup = new QualityPopupWindow(getActivity(), AppPrefs.getHomeLevel(getContext()));
        popup.setListener(new QualityPopupWindow.LevelSelectListener() {
            @Override
            public void onLevelSelected(int level) {
                AppPrefs.setHomeLevel(getContext(), level);
                onLoadData();
            }
        });
        popup.showAtAnchor(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.dispose();
        }
    }

    private class ModuleAdapter extends RecyclerView.Adapter<ModuleHolder> {
        @NonNull
        @Override
        public ModuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ModuleHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_module, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ModuleHolder holder, int position) {
            HomeModule module = modules.get(position);
            holder.title.setText(module.getTitle());
            // Each bind creates a new RecListAdapter with the module's id, title and programs, so
            // a recycled row never keeps another module's programs.
            RecListAdapter programAdapter = new RecListAdapter(getContext(), module.getId(), module.getTitle());
            programAdapter.setPrograms(module.getPrograms());
            holder.list.setAdapter(programAdapter);
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }
    }

    private static class ModuleHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RecyclerView list;

        ModuleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_module_title);
            list = (RecyclerView) itemView.findViewById(R.id.rv_module_programs);
            // Set once per holder, because the horizontal layout manager stays with the recycled
            // inner list and only its adapter changes per bind.
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
