/*
 * Shows a pull-to-refresh list of service orders, requested with the status filter "2" and loaded
 * one server page at a time. onActivityCreated wires the views and loads page 1. A header pull, or
 * a non-null result from the order detail screen, reloads page 1, and a footer pull asks for the
 * next page and appends it. Every request goes through toGetData, whose callback turns the JSON
 * rows into MyOrder objects in mList and hands that list to MyOrderOneAdapter, so the fragment and
 * the adapter then share one list. The empty view replaces the list when a replacing load gets
 * code 10007 or any request fails.
 */
package com.dralezo.qinlaile.activity.associator.server_order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.MyOrder;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFourFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private ListView mListView;
    /**
     * Orders on screen. After the first setData call with a non-empty list, the adapter holds this
     * same object, so a clear or add here changes the adapter's rows directly.
     */
    private List<MyOrder> mList;
    private MyOrderOneAdapter mMyOrderOneAdapter;
    private LayoutInflater mInflater;
    /**
     * Application context rather than the activity. It builds the inflater and the adapter and
     * shows the toast.
     */
    private Context context;
    private Activity activity;
    private View view;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Last loaded page number, starting at 1. A footer refresh asks for the next one, and this is
     * raised once that page loads.
     */
    private int page = 1;
    private int hash_next;
    private TextView nodata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = activity.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = mInflater.inflate(R.layout.myorderfragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // view was set in onCreateView, which runs before this method, so these lookups search the
        // inflated layout.
        nodata = (TextView) view.findViewById(R.id.nodata);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.order_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mListView = (ListView) view.findViewById(R.id.order_list);
        mListView.setOnItemClickListener(this);
        mMyOrderOneAdapter = new MyOrderOneAdapter(context);
        mListView.setAdapter(mMyOrderOneAdapter);

        // Initial load: page is still 1, and a null loadType makes the success path replace the
        // list.
        toGetData(page, null);
    }

    /**
     * 获取数据
     */
    private void toGetData(int page, String loadType) {
        // The page argument shadows the field. loadType is only a marker: "more" appends to the
        // list, anything else replaces it. The server-side filter is fixed at "2" below.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("curNum", page + "");
        paramsMap.put("status", "2");
        new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/myServiceOrder.html?act=getPage", activity, paramsMap, new ConnectUtil.CallBack() {
            @Override
            public void onSuccessCallBack(String response) {
                // Both indicators are stopped before parsing. A response whose code is neither
                // 10000 nor 10007 still ends the spinner and leaves the list and page untouched.
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // Only codes 10000 and 10007 are handled. Code 10000 carries its rows in the
                    // data array.
                    if (code == 10000) {
                        //正常状态
                        if (!"more".equals(loadType)) {
                            mList.clear();
                        }
                        nodata.setVisibility(View.GONE);
                        mPullToRefreshView.setVisibility(View.VISIBLE);
                        JSONArray array = json.getJSONArray("data");
                        // Each getString throws JSONException if its key is absent. That jumps to
                        // the catch block, and the rows added before the failing entry stay in the
                        // list.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonO = array.getJSONObject(i);
                            MyOrder myR = new MyOrder();
                            myR.setComplateTime(jsonO.getString("complete_time"));
                            myR.setOrder_sn_Id(jsonO.getString("order_sn"));
                            myR.setOrderAdress(jsonO.getString("service_addr"));
                            myR.setOrderBookimgtime(jsonO.getString("booking_time"));
                            myR.setOrderDes(jsonO.getString("desc"));
                            myR.setOrderId(jsonO.getString("id"));
                            myR.setOrderStatus(jsonO.getString("status"));
                            myR.setOrderStatusName(jsonO.getString("statusTxt"));
                            myR.setOrderTypeId(jsonO.getString("t_id"));
                            myR.setOrderTypeName(jsonO.getString("t_name"));
                            myR.setWorker_Name(jsonO.getString("worker_name"));
                            myR.setPayTime(jsonO.getString("pay_time"));
                            myR.setPayPrice(jsonO.getString("money"));
                            myR.setPay_way(jsonO.getString("pay_name"));
                            myR.setUserName(jsonO.getString("realname"));
                            myR.setUserPhone(jsonO.getString("tel"));
                            mList.add(myR);
                        }

                        // Stores the page argument, not the field. For example, a footer load of
                        // page 3 that succeeds sets the field to 3, so the next footer pull asks
                        // for page 4.
                        MyOrderFourFragment.this.page = page;
                        mMyOrderOneAdapter.setData(mList);
                        // setData skips an empty list, which mList may be after the clear.
                        mMyOrderOneAdapter.notifyDataSetChanged();
                    } else if (code == 10007) {
                        // Code 10007: a replacing load swaps the list for the empty view, while an
                        // append load keeps the rows already shown and only shows a toast.
                        if (!"more".equals(loadType)) {
                            nodata.setVisibility(View.VISIBLE);
                            mPullToRefreshView.setVisibility(View.GONE);
                        } else {
                            ToastUtil.mackToastSHORT("没有更多", context);
                        }

                    }
                } catch (JSONException e) {
                    // Rows added before the failing entry remain in mList, and setData is not
                    // called, so the adapter is told of them here.
                    mPullToRefreshView.onFooterRefreshComplete();
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mMyOrderOneAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureCallBack(HttpException error, String msg) {
                // Any HTTP failure, an append load included, hides the list and shows the empty
                // view. mList and page keep their values.
                nodata.setVisibility(View.VISIBLE);
                mPullToRefreshView.setVisibility(View.GONE);
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1, "正在加载数据");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Intent intent = new Intent(context, OrderDetailActivity.class);
        // position indexes mList directly. It lines up with the adapter's rows because both hold
        // the same list once a non-empty page has loaded.
        intent.putExtra("bean", mList.get(position));
        // Request code 10004 is not checked when the result comes back.
        startActivityForResult(intent, 10004);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result data reloads page 1, whatever the request or result code.
        if (data != null) {
            page = 1;
            toGetData(page, null);
        }


    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The field is reset before the request. If the reload fails, page stays 1 while the old
        // rows remain in mList.
        page = 1;
        toGetData(page, null);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After pages 1 and 2 are shown, page 3 is requested. The counter stays as it is if the
        // request fails or returns 10007.
        toGetData(page + 1, "more");
    }
}
