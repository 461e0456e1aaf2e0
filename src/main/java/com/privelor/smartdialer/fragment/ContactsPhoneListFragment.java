/*
 * Builds an inline adapter over the shared contact list, with each row showing a bean's name and
 * number, and forwards a tapped row's number and name to MainActivity.CallNumber. All setup
 * happens once in init and widgetListener. initGetData has nothing to do, and onResume only
 * redraws the list.
 */
package com.privelor.smartdialer.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privelor.smartdialer.R;
import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.activity.MainActivity;
import com.privelor.smartdialer.bean.ContactsPhoneBean;

import java.util.List;

/**
 * The contacts tab: the phone's contacts (BaseApplication.getConnectData()); a tap calls the
 * number through the TELPAD.
 */
public class ContactsPhoneListFragment extends BaseFragment {
    private ListView mListView;
    private BaseAdapter mAdapter;
    private List<ContactsPhoneBean> mList;

    @Override
    protected View getViews() {
        return View.inflate(context, R.layout.contacts_layout, null);
    }

    @Override
    protected void findViews() {
        mListView = (ListView) findViewById(R.id.id_listview);
        // The list view shows id_empty in its place whenever the adapter reports zero rows.
        mListView.setEmptyView(findViewById(R.id.id_empty));
    }

    @Override
    protected void init() {
        // titleView comes from BaseFragment and is non-null only if contacts_layout contains
        // view_title.
        titleView.setTitle("Contacts");
        // The application's live list: contacts loaded after start show on the next resume.
        mList = BaseApplication.getBaseApplication().getConnectData();
        mAdapter = new BaseAdapter() {
            public int getCount() {
                // Reads the size on each call, so the row count always matches the shared list at
                // the moment the list lays itself out.
                return mList.size();
            }

            public Object getItem(int position) {
                return mList.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep their views; both texts are set every time, so no stale name
                // or number stays on a reused row.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.contacts_item, null);
                }
                ContactsPhoneBean bean = mList.get(position);
                ((TextView) convertView.findViewById(R.id.id_name)).setText(bean.getName());
                ((TextView) convertView.findViewById(R.id.id_phone)).setText(bean.getNumber());
                return convertView;
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initGetData() {
    }

    @Override
    protected void widgetListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mList directly because adapter rows map one to one onto the
                // list; the host activity must be MainActivity, or the cast throws
                // ClassCastException.
                ContactsPhoneBean bean = mList.get(position);
                ((MainActivity) getActivity()).CallNumber(bean.getNumber(), bean.getName());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is set in init, which runs from onCreateView, and the fragment lifecycle calls
        // onCreateView before onResume, so it is not null here.
        mAdapter.notifyDataSetChanged();
    }
}
