/*
 * Shows the current user's bound Bluetooth devices as a list of project names and lets the user
 * rename one. populateData posts the user ID to the bound-device endpoint. afterPopulate parses
 * the reply rows into mBluetoothBeans and fills the adapter, or shows an empty message instead.
 * Tapping a row opens an EditDialog prefilled with that row's project name; confirming posts the
 * new name together with the row's Bluetooth name, and a successful reply sets isEdit and reloads
 * the list. Leaving through the title's left button returns RESULT_OK only when a rename succeeded
 * while the screen was open.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.LoadSelfRefListView;
import com.smile.applibrary.appview.PullToRefresh.PullToRefreshBase;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.TitleSecondActivity;
import com.obravia.tandablue.adapter.LoadSelfListAdapter;
import com.obravia.tandablue.bean.BluetoothBean;
import com.obravia.tandablue.bean.MessageBean;
import com.obravia.tandablue.manager.TitleSecondManager;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;
import com.obravia.tandablue.view.EditDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListActivity extends TitleSecondActivity{

    /**
     * Each UrlAsynTask is tagged with one of these codes so afterPopulate can tell which reply it
     * is handling; the two values must stay distinct.
     */
    private final static int requestCode_getUserBindBluetooth=111;//首页设备列表
    private final static int requestCode_changeProjectName=112;//修改名字
    private LoadSelfRefListView mLoadSelfRefListView;
    private LoadSelfListAdapter<BluetoothBean> mLoadListAdapter;

    private Button addProjectBtn;//添加

    /**
     * Holds the most recently parsed device list, and item clicks index into it by position, so it
     * must be the same list the adapter shows. It stays null until the first list reply arrives.
     */
    private List<BluetoothBean> mBluetoothBeans;

    /**
     * Becomes true after a rename reply reports success; onTitleSecondLeftListener reads it to
     * decide whether to report RESULT_OK to the caller.
     */
    private boolean isEdit=false;
    /**
     * Current name of the row being edited, stored by the item click so addProject can prefill the
     * dialog with it.
     */
    private String project;//修改的名字

    @Override
    protected void findViews() {
        super.findViews();
        mLoadSelfRefListView = (LoadSelfRefListView) findViewById(R.id.projectList_loadList);
        addProjectBtn = (Button) findViewById(R.id.projectList_add);
        mLoadSelfRefListView.getListView().setDivider(null);
        mLoadSelfRefListView.getListView().setSelector(android.R.color.transparent);
        // BOTH turns on both the pull-down and the pull-up gesture of the list view.
        mLoadSelfRefListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        setAdapter();
    }

    private void setAdapter() {
        // Each row inflates item_project_list and shows the bean's project name with an edit icon
        // on its right, using the d23 dimension for both the icon's width and its height.
        mLoadListAdapter = new LoadSelfListAdapter<BluetoothBean>(this) {
            @Override
            protected int getItemLayout() {
                return R.layout.item_project_list;
            }

            @Override
            protected void convert(ViewHolder viewHolder, BluetoothBean item, int position) {
                TextView mTextView= (TextView)viewHolder.getView(R.id.itemProject_name);
                LayoutUtil.formatCompoundDrawablesRight(mTextView, R.drawable.info_edit,
                        ResFileUtil.getDimenByResId(R.dimen.d23), ResFileUtil.getDimenByResId(R.dimen.d23),0);

                LayoutUtil.setText(mTextView,item.getProjectName());
            }
        };
        mLoadSelfRefListView.getListView().setAdapter(mLoadListAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        addProjectBtn.setOnClickListener(new View.OnClickListener() {
            long lastClick=0;
            @Override
            public void onClick(View v) {
                // Debounce: a click counts only when at least Constant.jumpLongTime has passed
                // since the last counted click; lastClick lives inside this listener, so the
                // timing applies to this button alone.
                if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
                    lastClick = System.currentTimeMillis();
                }
            }
        });
        mLoadSelfRefListView.setOnLoadListViewListener(new LoadSelfRefListView.OnLoadListViewListener() {
            @Override
            public void OnRefreshDataListener(View v) {
            }

            @Override
            public void OnLoadDataListener(int currentPage, boolean isAppend) {
            }

            @Override
            public void OnItemClickListener(AdapterView<?> parent, View view, int position) {//修改
                // position is used directly as an index into mBluetoothBeans. The dialog opens
                // only when the bean has a non-empty Bluetooth name, because that name identifies
                // the device in the rename request.
                BluetoothBean mBluetoothBean=mBluetoothBeans.get(position);
                project=mBluetoothBean.getProjectName();
                if(mBluetoothBean != null && !TextUtils.isEmpty(mBluetoothBean.getBluetoothName())){
                    addProject(mBluetoothBean.getBluetoothName());
                }
            }
        });
    }


    /**
     * The confirm button rejects an empty entry with a toast and keeps the dialog open; otherwise
     * it sends the rename and closes the dialog. The cancel button only closes it. bluetoothName
     * is captured so the request targets the row that was tapped.
     */
    private void addProject(final String  bluetoothName) {
        final EditDialog dialog = new EditDialog(getActivity(), 1);

        dialog.setText(project);
        dialog.setListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   String edit = dialog.getEdit();
                                   if (TextUtils.isEmpty(edit))
                                       PromptWindowUtil.toastContent(R.string.projectlist_edit_toast);
                                   else{
                                       changeProjectName(edit,bluetoothName);
                                       dialog.dismiss();
                                   }
                                      }
                           } ,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();

    }



    @Override
    protected void populateData() {
        super.populateData();
        // The first load always requests page 1 and does not append.
        populateDataById(1,false);
    }


    private void populateDataById(int currentPage, boolean isAppend) {
        // Only the user ID is sent, and the reply comes back to afterPopulate under
        // requestCode_getUserBindBluetooth.
        new UrlAsynTask(this, mLoadSelfRefListView, requestCode_getUserBindBluetooth).execute(Urls.BASE + Urls.getUserBindBluetooth, getJson());
    }


    /**
     * 修改列表名字
     * @param newProjectName 修改的列表名称
     * @param bluetoothName  修改名称对应的列表项蓝牙名称
     */
    private void changeProjectName(String newProjectName,String bluetoothName){
        new UrlAsynTask(this, mLoadSelfRefListView, requestCode_changeProjectName).execute(Urls.BASE + Urls.changeProjectName, getJson(newProjectName,bluetoothName));
    }


    /**
     * Builds the rename body, for example {"userID":…, "newProjectName":"Lab A",
     * "bluetoothName":"BT01"}. A JSONException is only printed, and the method returns whatever
     * fields were added before the failure.
     */
    private String getJson(String newProjectName,String bluetoothName) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", Constant.userId);
            jsonObj.put("newProjectName", newProjectName);
            jsonObj.put("bluetoothName", bluetoothName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Body for the list query, holding only userID.
     */
    private String getJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", Constant.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    public void afterPopulate(ResponseResult result, int requestCode) {
        // A null result means no usable reply; the code only logs it and leaves the list
        // unchanged.
        if (result != null) {
            switch (requestCode){
                case requestCode_getUserBindBluetooth://首页设备列表
                    // The rows are parsed as a BluetoothBean array. A null or empty parse calls
                    // setEmpty, so the empty message replaces the list.
                    mBluetoothBeans= JSON.parseArray(result.getRows(),BluetoothBean.class);
                    if(mBluetoothBeans != null && mBluetoothBeans.size()>0){
                        mLoadListAdapter.refreshData(mBluetoothBeans, false);
                    } else setEmpty();
                    break;
                case requestCode_changeProjectName://修改名字
                    // The rename reply is judged by its first MessageBean only. A result of 0
                    // counts as failure; any other value marks isEdit and reloads page 1 so the
                    // list shows the new name. A null or empty reply gives no feedback.
                    List<MessageBean> values=JSON.parseArray(result.getRows(),MessageBean.class);
                    if(values != null && values.size()>0){
                        MessageBean mMessageBean = values.get(0);
                        if(mMessageBean != null ){
                            if(mMessageBean.getResult()==0){
                                PromptWindowUtil.toastContent("添加失败");
                            }else {
                                isEdit=true;
                                PromptWindowUtil.toastContent("添加成功");
                                populateDataById(1,false);
                            }
                        }
                    }

                    break;



            }

        } else {
            Logger.i("netdata", "接口有问题：");
        }
    }

    /**
     * Clears any earlier content from the empty container and adds one centered red text view. It
     * then switches the list to STATUS_EMPTY so that this view is shown.
     */
    private void setEmpty(){
        mLoadSelfRefListView.getEmptyContainer().removeAllViews();
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setText(ResFileUtil.getStringByResId(R.string.device_info_empty));
        tv.setTextColor(ResFileUtil.getColorByResId(R.color.common_red));
        mLoadSelfRefListView.getEmptyContainer().addView(tv);
        mLoadSelfRefListView.refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_EMPTY);
    }

    @Override
    protected void onTitleSecondLeftListener() {
        super.onTitleSecondLeftListener();
        // RESULT_OK tells the calling screen that at least one name changed; otherwise no result
        // is set before finishing.
        if(isEdit){
            setResult(RESULT_OK);
        }
        getActivity().finish();
    }

    @Override
    protected String setTitle() {
        return ResFileUtil.getStringByResId(R.string.info_project);
    }


    @Override
    protected FrameBaseActivity getActivity() {
        return ProjectListActivity.this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_project_list;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return ProjectListActivity.class ;
    }

    @Override
    protected TitleSecondManager getTitleStoreManager() {
        return new TitleSecondManager(getActivity());
    }
}
