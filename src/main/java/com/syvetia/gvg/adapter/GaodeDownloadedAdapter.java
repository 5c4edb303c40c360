/*
 * List adapter over the cities the AMap offline manager reports as downloading, followed by those
 * already downloaded. initCityList rebuilds the list from the manager on each call, and
 * notifyDataChange simply calls it when a download status changes. bindCity fills a city row and
 * is shared with GaodeAllCityAdapter. getView adds a delete button that asks for confirmation
 * before removing the city through the manager. The action button set by bindCity either pauses or
 * starts a download, depending on the state at bind time.
 */
package com.syvetia.gvg.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.syvetia.gvg.R;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德离线地图：下载中与已下载的城市。下载中的可暂停，暂停或出错的可继续，都可删除
 */
public class GaodeDownloadedAdapter extends BaseAdapter {
    private final Context mContext;
    private final OfflineMapManager mManager;
    private final List<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();

    public GaodeDownloadedAdapter(Context context, OfflineMapManager manager) {
        mContext = context;
        mManager = manager;
    }

    /** 从管理器重新取下载中和已下载的城市 */
    public void initCityList() {
        // The list is cleared first, so repeated calls do not pile up rows. Downloading cities
        // come first, then downloaded ones.
        cityList.clear();
        cityList.addAll(mManager.getDownloadingCityList());
        cityList.addAll(mManager.getDownloadOfflineMapCityList());
        notifyDataSetChanged();
    }

    /** 下载状态变了，城市可能进出本列表，所以重新取 */
    public void notifyDataChange() {
        initCityList();
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gaode_city, parent, false);
        }
        // The city is final so that both click listeners capture this row's city. Listeners are
        // set again on every bind, so a recycled row never keeps the previous city's handler.
        final OfflineMapCity city = cityList.get(position);
        bindCity(mContext, mManager, convertView, city);
        Button btnDelete = convertView.findViewById(R.id.btn_delete);
        btnDelete.setVisibility(View.VISIBLE);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is titled with the city name. Only the OK button has a handler, and
                // cancel just closes the dialog.
                DialogUtil.showTwoBtnDialog(mContext, city.getCity(), mContext.getString(R.string.are_you_sure_delete),
                        mContext.getString(R.string.btn_ok), mContext.getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal goes by city name. This method does not refresh the list
                                // itself, so the row stays until initCityList or notifyDataChange
                                // runs again.
                                mManager.remove(city.getCity());
                            }
                        }, null);
            }
        });
        return convertView;
    }

    /**
     * 城市行（两个列表共用）：名称、大小、状态；按钮按状态为 下载/继续（开始下载）或 暂停，已下载时隐藏
     */
    static void bindCity(final Context context, final OfflineMapManager manager, View view, final OfflineMapCity city) {
        ((TextView) view.findViewById(R.id.tv_city_name)).setText(city.getCity());
        ((TextView) view.findViewById(R.id.tv_city_size)).setText(Formatter.formatFileSize(context, city.getSize()));
        TextView tvState = view.findViewById(R.id.tv_city_state);
        Button btnAction = view.findViewById(R.id.btn_action);
        // The button is reset to visible on every bind because the SUCCESS case hides it and rows
        // are recycled. Without this reset, a city still downloading could reuse a row that has no
        // button.
        btnAction.setVisibility(View.VISIBLE);
        // loading captures the state at bind time. The click listener acts on this value, not on
        // the city's state when the click happens.
        final boolean loading;
        // For example, a city in UNZIP shows the unzip text with a pause button, and a click
        // pauses. A city in PAUSE shows its complete code in the pause text with continue, and a
        // click calls downloadByCityName again.
        switch (city.getState()) {
            case OfflineMapStatus.CHECKUPDATES:
                tvState.setText(R.string.gaode_state_none);
                btnAction.setText(R.string.gaode_download);
                loading = false;
                break;
            case OfflineMapStatus.LOADING:
                tvState.setText(context.getString(R.string.gaode_state_loading, city.getcompleteCode()));
                btnAction.setText(R.string.pause);
                loading = true;
                break;
            case OfflineMapStatus.UNZIP:
                tvState.setText(R.string.gaode_state_unzip);
                btnAction.setText(R.string.pause);
                loading = true;
                break;
            case OfflineMapStatus.WAITING:
                tvState.setText(R.string.gaode_state_waiting);
                btnAction.setText(R.string.pause);
                loading = true;
                break;
            case OfflineMapStatus.PAUSE:
                tvState.setText(context.getString(R.string.gaode_state_pause, city.getcompleteCode()));
                btnAction.setText(R.string.text_continue);
                loading = false;
                break;
            case OfflineMapStatus.SUCCESS:
                tvState.setText(R.string.gaode_state_success);
                btnAction.setVisibility(View.GONE);
                loading = false;
                break;
            default:
                // 出错（含网络、存储异常）
                tvState.setText(R.string.gaode_state_error);
                btnAction.setText(R.string.text_continue);
                loading = false;
                break;
        }
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    // pause is called without a city argument. The return ensures a click on a
                    // loading row never starts a download.
                    manager.pause();
                    return;
                }
                // Download, continue and retry after an error all go through downloadByCityName.
                // An AMapException is shown as a toast carrying its error message.
                try {
                    manager.downloadByCityName(city.getCity());
                } catch (AMapException e) {
                    ToastUtils.show(context, e.getErrorMessage());
                }
            }
        });
    }
}
