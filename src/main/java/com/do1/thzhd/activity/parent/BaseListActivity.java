/*
 * Base for paged, searchable list screens. Subclasses supply the request method name, the header
 * and the row bindings; this class builds the layout, the adapter and the paging controller and
 * runs searches. Order matters: onCreate calls setRequestMethod before setContentView, and
 * subclasses call setAdapterParams after super.onCreate. The first onResume then builds the
 * adapter and controller from those values and runs the first search. The listMap field is handed
 * to both the adapter and SimpleListViewPageControll, and maps holds the parameters each search
 * sends, while the static DATAPARSER turns replies into a ResultObject.
 */
package com.do1.thzhd.activity.parent;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.component.parse.DataParser;
import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.Log;
import cn.com.do1.component.util.NumberUtil;
import cn.com.do1.component.util.ViewUtil;
import cn.com.do1.component.widget.BaseAdapterWrapper;

import com.do1.thzhd.R;
import com.do1.thzhd.util.Entryption;
import com.do1.thzhd.widght.pager.SimpleListViewPageControll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 具有查询功能的列表
 */
public abstract class BaseListActivity extends BaseActivity {

    private int resourseId;

    /**
     * Decrypts the reply with Entryption, parses it as JSON and copies each top-level key into the
     * result. code sets the code, with success true only for 1, and desc sets the description.
     * data becomes rows when it is an array, or the data map when it is an object. Any other key
     * goes to the general map.
     */
    public static DataParser<String> DATAPARSER = new DataParser<String>() {

        @Override
        public ResultObject parseData(String reply) {
            ResultObject result = new ResultObject();
            try {
                Entryption.encode("");
                String data = Entryption.decode(reply);
                Log.e(data);

                Map<String, Object> resultMap = json2Map(new JSONObject(data));
                for (String key : resultMap.keySet()) {
                    if ("code".equals(key)) {
                        // A code that does not parse as an int throws, and the catch below ends
                        // the loop, so later keys are not copied.
                        int code = Integer.parseInt(""
                                + getValueFromMap(resultMap, key, -1));
                        result.setCode(code);
                        result.setSuccess(1 == code);
                    } else if ("desc".equals(key)) {
                        String desc = getValueFromMap(resultMap, key, "");
                        result.setDesc(desc);
                    } else if ("data".equals(key)) {
                        Object value = getValueFromMap(resultMap, key, null);

                        if (value instanceof JSONArray) {
                            List<Map<String, Object>> listMap = jsonArray2List((JSONArray) value);
                            result.addListMap(listMap);
                        } else if (value instanceof JSONObject) {

                            Map<String, Object> dataMap = json2Map((JSONObject) value);
                            result.addDataMap(dataMap);

                            // --------二级数据中有数组
                            if (dataMap.get("list") != null
                                    && !"".equals(dataMap.get("list")
                                            .toString())) {
                                // A non-empty nested list inside the data object is also added as
                                // rows; the check skips a null list or one whose text is empty.
                                List<Map<String, Object>> listMap = jsonArray2List(((JSONObject) value).getJSONArray("list"));
                                result.addListMap(listMap);
                                // Page count rule: without total_pages, a non-empty list counts as
                                // 1 page and an empty one as 0. For example, data {"list":[a,b]}
                                // gives 1. Otherwise total_pages is converted with
                                // NumberUtil.string2Int.
                                if (dataMap.get("total_pages") == null
                                        && listMap.size() > 0)
                                    result.setTotalPage(1);
                                else if (dataMap.get("total_pages") == null
                                        && listMap.size() == 0)
                                    result.setTotalPage(0);
                                else
                                    result.setTotalPage(NumberUtil.string2Int(dataMap.get(
                                            "total_pages").toString()));
                            } 
                        }

                    } else {
                        Object value = getValueFromMap(resultMap, key, null);
                        result.put2Map(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Parse errors above are only printed, so the caller receives whatever was filled in
            // before the failure.
            return result;
        }
    };

    public ListView mListView;// listView body
    public BaseAdapter mAdapter;
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            itemClick(parent, view, position, id);
        }
    };
    /**
     * Forwards each row bind to the handler set with setCusItemViewHandler. Without one, nothing
     * extra is done per row.
     */
    private BaseAdapterWrapper.ItemViewHandler mItemViewHandler = new BaseAdapterWrapper.ItemViewHandler() {

        @Override
        public void handleItemView(BaseAdapter adapter, int position,
                View itemView, ViewGroup parent) {
            if (cusItemViewHandler != null) {
                cusItemViewHandler.handleItemView(adapter, position, itemView, parent);
            }
        }
    };
    private ProgressDialog mDialog;
    private EditText mSearchEdit;
    private String[] mKeys;
    private int[] mIds;
    private String mQueryUrl;
    public String method;
    public SimpleListViewPageControll mSlpControll;
    protected static final Class<?>[] ON_CLICK_SIG = null;
    public TextView nullText;
    private ItemViewHandler cusItemViewHandler;
    public View view;
    private int resourseId2 = 0;
    /**
     * Request parameters for each search. setAdapterParams replaces this map with the subclass's
     * own, so later puts through either reference change the next request.
     */
    public Map<String, Object> maps = new HashMap<String, Object>();
    /**
     * Subclasses may change this in setRequestMethod, which runs before setContentView reads it.
     */
    public int parentResId = R.layout.list_view;
    public List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
    /**
     * When true, every resume after the first reruns the search; the first resume always searches.
     */
    private boolean loadDataOnResume = false;// 是否在onResume时重新加载列表数据
    /**
     * Putting this key into maps skips exactly the next doSearch load. doSearch removes the key,
     * so the search after that runs normally.
     */
    public String notRequestKey = "notRequest";// 是否请求加载列表数据的key

    public interface ItemViewHandler {
        void handleItemView(BaseAdapter adapter, int position,
                View itemView, ViewGroup parent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so a subclass can swap parentResId. It also sets method
        // before onResume hands it to the paging controller.
        setRequestMethod();
        setContentView(parentResId);
        // The layout must contain a ListView with the android.R.id.list id, or the next line
        // throws NullPointerException.
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(onItemClick);
        nullText = (TextView) findViewById(R.id.nullText);
        mSearchEdit = (EditText) findViewById(R.id.edit_search);
        mDialog = new ProgressDialog(this);
        mDialog.setTitle("温馨提示");
        mDialog.setMessage(getString(R.string.loading_message));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, after the subclass onCreate has set any fields the title uses.
        setHeadMethod();

        // Built only once, on the first resume, because mKeys, mIds and the row layout ids are set
        // by setAdapterParams only after super.onCreate returns.
        if (mAdapter == null) {

            // init adapter
            // 预置两条空数据
            listMap.add(new HashMap<String, Object>());
            listMap.add(new HashMap<String, Object>());

            // The same listMap goes to the adapter here and to the controller below, so both work
            // on one row list.
            SimpleAdapterAdvance simpleAdapter = new SimpleAdapterAdvance(this,
                    listMap, resourseId, resourseId2, mKeys, mIds);

            mAdapter = new BaseAdapterWrapper(simpleAdapter, mItemViewHandler);
            mListView.setAdapter(mAdapter);
            // init page controll
            mSlpControll = new SimpleListViewPageControll(this, method,
                    mListView, listMap, DATAPARSER);
            mSlpControll.footer(getFooterView()).adapter(mAdapter);

            doSearch();
        } else if (loadDataOnResume) {
            doSearch();
        }
    }

    private View getFooterView() {
        TextView footer = new TextView(this);
        footer.setText("正在加载...");
        footer.setPadding(0, 10, 0, 10);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        footer.setGravity(Gravity.CENTER);
        return footer;
    }

    public void setQueryUrl(String queryUrl) {
        this.mQueryUrl = queryUrl;
    }

    /**
     * Must be called before the first onResume, since the adapter is built from these values only
     * once.
     */
    public void setAdapterParams(String[] keys, int[] ids, int resourseId,
            Map<String, Object> maps) {
        this.mKeys = keys;
        this.mIds = ids;
        this.resourseId = resourseId;
        this.maps = maps;
    }

    public void setAdapterParams(String[] keys, int[] ids, int resourseId,
            int resourseId2, Map<String, Object> maps) {
        this.mKeys = keys;
        this.mIds = ids;
        this.resourseId = resourseId;
        this.resourseId2 = resourseId2;
        this.maps = maps;
    }

    public void setSearchHint(String hint) {
        this.mSearchEdit.setHint(hint);
    }

    /**
     * Uses mSlpControll, which exists only after the first onResume, so it must not run earlier.
     */
    protected void doSearch() {

        ViewUtil.hideKeyboard(this);

        if (maps.containsKey(notRequestKey)) {
            maps.remove(notRequestKey);
        } else {
            // Each search hands the current maps to the controller. It then chains reset, the
            // progress dialog, the url set through setQueryUrl and loadPage, with method as the
            // request name.
            mSlpControll.setMapValues(maps);

            mSlpControll.reset().progress(mDialog).url(mQueryUrl)
                    .loadPage(mSlpControll.getMapValues(), method);
        }
    }

    public abstract void setHeadMethod();

    protected void itemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

    public void success(ResultObject resultObject) {

    }

    public abstract void setRequestMethod();

    /**
     * A time in milliseconds since 1970 as its day (yyyy-MM-dd); any other text as it is.
     */
    public String timeToDate(String time) {
        try {
            // Parses the trimmed text as milliseconds and formats it in the device's default time
            // zone. A null time throws NullPointerException, which is not caught.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(time.trim())));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    public ItemViewHandler getCusItemViewHandler() {
        return cusItemViewHandler;
    }

    public void setCusItemViewHandler(ItemViewHandler cusItemViewHandler) {
        this.cusItemViewHandler = cusItemViewHandler;
    }

    public boolean isLoadDataOnResume() {
        return loadDataOnResume;
    }

    /**
     * 是否在页面恢复时（onResume）再次执行查询 列表数据
     * @param loadDataOnResume
     */
    public void setLoadDataOnResume(boolean loadDataOnResume) {
        this.loadDataOnResume = loadDataOnResume;
    }
}
