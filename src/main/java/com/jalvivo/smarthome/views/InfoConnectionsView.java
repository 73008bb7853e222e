/*
 * Shows up to four device connections as rows of name, type and position in an inflated layout.
 * Each constructor inflates the layout into this view and caches the four row containers and their
 * text fields. bindData first sets which rows are visible from the list size, then fills the rows
 * in list order. The cached row widgets are the only state; binding a later, shorter list only
 * hides the extra rows and does not clear their text.
 */
package com.jalvivo.smarthome.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.models.Connection;

import java.util.List;

public class InfoConnectionsView extends LinearLayout {

    /**
     * The fields form four rows by digit: the name, type and index text fields and the row
     * container that share a number belong to one row, and findView resolves them all once.
     */
    private TextView mName1Tv;
    private TextView mName2Tv;
    private TextView mName3Tv;
    private TextView mName4Tv;
    private TextView mType1Tv;
    private TextView mType2Tv;
    private TextView mType3Tv;
    private TextView mType4Tv;
    private TextView mIndex1Tv;
    private TextView mIndex2Tv;
    private TextView mIndex3Tv;
    private TextView mIndex4Tv;
    private LinearLayout mConnection1Ll;
    private LinearLayout mConnection2Ll;
    private LinearLayout mConnection3Ll;
    private LinearLayout mConnection4Ll;

    public InfoConnectionsView(Context context) {
        super(context);
        initView(context);
    }

    public InfoConnectionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InfoConnectionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The superclass constructor that takes a style resource exists only from API 21 on, hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InfoConnectionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context c) {
        // With this as parent and attach set to true, the inflated content is added as children of
        // this LinearLayout, so findView searches the newly added children.
        View v = LayoutInflater.from(c).inflate(R.layout.view_info_connections_device, this, true);
        findView(v);
    }

    private void findView(View v) {
        mConnection1Ll = (LinearLayout) v.findViewById(R.id.connection1_ll);
        mName1Tv = (TextView) v.findViewById(R.id.name_connection1_tv);
        mType1Tv = (TextView) v.findViewById(R.id.type_connection1_tv);
        mIndex1Tv = (TextView) v.findViewById(R.id.index_connection1_tv);

        mConnection2Ll = (LinearLayout) v.findViewById(R.id.connection2_ll);
        mName2Tv = (TextView) v.findViewById(R.id.name_connection2_tv);
        mType2Tv = (TextView) v.findViewById(R.id.type_connection2_tv);
        mIndex2Tv = (TextView) v.findViewById(R.id.index_connection2_tv);

        mConnection3Ll = (LinearLayout) v.findViewById(R.id.connection3_ll);
        mName3Tv = (TextView) v.findViewById(R.id.name_connection3_tv);
        mType3Tv = (TextView) v.findViewById(R.id.type_connection3_tv);
        mIndex3Tv = (TextView) v.findViewById(R.id.index_connection3_tv);

        mConnection4Ll = (LinearLayout) v.findViewById(R.id.connection4_ll);
        mName4Tv = (TextView) v.findViewById(R.id.name_connection4_tv);
        mType4Tv = (TextView) v.findViewById(R.id.type_connection4_tv);
        mIndex4Tv = (TextView) v.findViewById(R.id.index_connection4_tv);
    }

    /**
     * A null list returns at once and an empty one changes nothing visible. With five entries,
     * showView matches no case and leaves visibility as it was, while showData fills rows 1 to 4
     * and ignores position 5 because no branch takes it.
     */
    public void bindData(List<Connection> connections) {
        if (connections != null) {
            int num = connections.size();
            showView(num);
            // Rows are numbered from 1, so list position i goes to row i + 1.
            for (int i = 0; i < num; i++) {
                showData(connections.get(i), i + 1);
            }
        }
    }

    /**
     * Takes the 1-based row number. The index text shown is that number minus one, which is the
     * list position and not the connection's own index, so the third connection shows "2".
     */
    private void showData(Connection connection, int i) {
        if (i == 1){
            mName1Tv.setText(connection.getName());
            mType1Tv.setText(connection.getType());
            mIndex1Tv.setText(String.valueOf(0));
        }
        else if (i == 2){
            mName2Tv.setText(connection.getName());
            mType2Tv.setText(connection.getType());
            mIndex2Tv.setText(String.valueOf(1));
        }
        else if (i == 3){
            mName3Tv.setText(connection.getName());
            mType3Tv.setText(connection.getType());
            mIndex3Tv.setText(String.valueOf(2));
        }
        else if (i == 4){
            mName4Tv.setText(connection.getName());
            mType4Tv.setText(connection.getType());
            mIndex4Tv.setText(String.valueOf(3));
        }
    }

    /**
     * Each count from 1 to 4 shows that many leading rows and sets the rest to GONE, which also
     * frees their space; any other count leaves all four rows as they were.
     */
    private void showView(int numConnection) {

        if (numConnection == 1){
            mConnection1Ll.setVisibility(View.VISIBLE);
            mConnection2Ll.setVisibility(View.GONE);
            mConnection3Ll.setVisibility(View.GONE);
            mConnection4Ll.setVisibility(View.GONE);
        }
        else if (numConnection == 2){
            mConnection1Ll.setVisibility(View.VISIBLE);
            mConnection2Ll.setVisibility(View.VISIBLE);
            mConnection3Ll.setVisibility(View.GONE);
            mConnection4Ll.setVisibility(View.GONE);
        }
        else if (numConnection == 3){
            mConnection1Ll.setVisibility(View.VISIBLE);
            mConnection2Ll.setVisibility(View.VISIBLE);
            mConnection3Ll.setVisibility(View.VISIBLE);
            mConnection4Ll.setVisibility(View.GONE);
        }
        else if (numConnection == 4){
            mConnection1Ll.setVisibility(View.VISIBLE);
            mConnection2Ll.setVisibility(View.VISIBLE);
            mConnection3Ll.setVisibility(View.VISIBLE);
            mConnection4Ll.setVisibility(View.VISIBLE);
        }
    }
}
