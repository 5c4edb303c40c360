/*
 * Lists sites saved in the local database and reopens ManualCollectionActivity with the land type
 * selection of the tapped site. initData attaches the adapter and click handler, then getDatas
 * starts GetDataTask. The task reads every row through DBHelperSite off the main thread, and back
 * on the main thread it either fills the adapter or shows the empty tip. The datas field is shared
 * between the task result and the click handler, which indexes it by list position.
 */
package com.syvetia.gvg.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.LandTypeHistoryAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.model.Site;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DBHelperSite;
import com.syvetia.gvg.utils.TitleBarUtils;

import java.io.Serializable;
import java.util.List;

public class LandTypeHistoryActivity extends BaseActivity {

    private ProgressBar pBar_loading;
    private TextView tv_empty_tip;
    private ListView listView;

    private LandTypeHistoryAdapter adapter;

    private List<Site> datas;

    private GetDataTask dataTask;

    @Override
    public int getContentViewId() {
        return R.layout.activity_land_type_history;
    }

    @Override
    public void initView() {
        new TitleBarUtils(this).setTitle(getString(R.string.history_record_title)).setDefaultLeftImageListener();

        pBar_loading = findViewById(R.id.pBar_loading);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        listView = findViewById(R.id.listView);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new LandTypeHistoryAdapter(mContext);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isFastClick drops repeated taps so a double tap does not open two screens;
                // position indexes datas directly, so datas must hold the same rows the adapter
                // shows.
                if (CommentUtil.isFastClick()) return;
                Site site = datas.get(position);
                Intent intent = new Intent(mContext, ManualCollectionActivity.class);
                // Both land type levels are sent as name and code pairs. The child lists are added
                // only when non-empty, so otherwise the receiver gets no childNames or childCodes
                // extras. The casts need the stored lists to be Serializable at runtime.
                intent.putExtra("group",site.landType1);
                intent.putExtra("groupCode",site.landTypeCode1);
                intent.putExtra("child",site.landType2);
                intent.putExtra("childCode",site.landTypeCode2);
                if (site.landTypeChilds != null && !site.landTypeChilds.isEmpty()){
                    intent.putExtra("childNames", (Serializable) site.landTypeChilds);
                    intent.putExtra("childCodes", (Serializable) site.landTypeChildCodes);
                }
                startActivity(intent);
            }
        });

        getDatas();
    }

    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
            pBar_loading.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            pBar_loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // The list is disabled while loading, so taps cannot reach the click handler during a
        // reload.
        listView.setEnabled(!show);
    }


    /**
     * A load that is still running is cancelled before a new one starts. AsyncTask skips
     * onPostExecute for a cancelled task, so only the newest result updates the views.
     */
    private void getDatas() {
        if (dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING) {
            dataTask.cancel(true);
        }
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    public class GetDataTask extends AsyncTask<Void, Void, List<Site>>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected List<Site> doInBackground(Void... params) {
            // Each run opens its own helper and closes it before returning, so no database handle
            // outlives the background call.
            DBHelperSite dbHelper = new DBHelperSite(mContext);
            List<Site> datas = dbHelper.queryAll();
            dbHelper.close();
            return datas;
        }

        @Override
        protected void onPostExecute(List<Site> sites) {
            super.onPostExecute(sites);
            showProgress(false);
            if (datas!=null){
                datas.clear();
            }

            // A null or empty result hides the list and shows the empty tip. Only a non-empty
            // result replaces datas, is handed to the adapter and makes the list visible.
            if (sites == null || sites.size() < 1){
                listView.setVisibility(View.GONE);
                tv_empty_tip.setVisibility(View.VISIBLE);
            }else{
                datas = sites;
                adapter.setDatas(datas);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                tv_empty_tip.setVisibility(View.GONE);
            }
        }
    }

}
