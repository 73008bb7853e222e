/*
 * Edits up to four connections of a device in four fixed rows, each with a name field, a type
 * spinner, a zero-based index label and a delete button. numIndex counts the visible rows, and
 * mapIndexView holds each visible row under its one-based number. The add button reveals the next
 * row; deleting a row shifts the rows below it up and hides the last one. bindData(List) pre-fills
 * rows from existing connections, locks their types and hides the add button. getData reads the
 * visible rows back into ConnectionAdd objects and carries each stored pair connection along.
 */
package com.jalvivo.smarthome.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivo.smarthome.MainActivity;
import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.models.Connection;
import com.jalvivo.smarthome.models.ConnectionAdd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddConnectionView extends LinearLayout implements View.OnClickListener {
    private ImageView mAddIv;
    private LinearLayout mConnection1Ll;
    private EditText mName1Et;
    private Spinner mType1Sp;
    private TextView  mIndex1Tv;
    private ImageView mDelete1Iv;
    private LinearLayout mConnection2Ll;
    private EditText mName2Et;
    private Spinner mType2Sp;
    private TextView  mIndex2Tv;
    private ImageView mDelete2Iv;
    private LinearLayout mConnection3Ll;
    private EditText mName3Et;
    private Spinner mType3Sp;
    private TextView  mIndex3Tv;
    private ImageView mDelete3Iv;
    private LinearLayout mConnection4Ll;
    private EditText mName4Et;
    private Spinner mType4Sp;
    private TextView  mIndex4Tv;
    private ImageView mDelete4Iv;
    /**
     * Null until bindData receives a list; once set, entry i belongs to row i + 1, and hideView
     * removes entries to keep that pairing.
     */
    private List<Connection> mConnections;
    /**
     * Starts at 1; the add button raises it to at most 4, and deleting lowers it but never below
     * 1.
     */
    private int numIndex = 1;

    /**
     * Maps row number to row layout for each visible row; hideView looks up the last row here to
     * hide it, so each reveal must add its row and each hide must remove it.
     */
    private Map<Integer, View> mapIndexView = new HashMap<>();

    public AddConnectionView(Context context) {
        super(context);
        initView(context);
    }

    public AddConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The views must be found before listeners are bound and visibility is set, and the spinners
     * need their adapters from bindData() before bindData(List) selects positions in them.
     */
    private void initView(Context c) {
        View v = LayoutInflater
                .from(c)
                .inflate(R.layout.add_connection_view, this, true);
        findView(v);
        bindListener();
        showViewStart();
        bindData();
    }

    private void findView(View v) {
        mAddIv = (ImageView) v.findViewById(R.id.add_iv);
        mConnection1Ll = (LinearLayout) v.findViewById(R.id.index_1_ll);
        mName1Et = (EditText) v.findViewById(R.id.name_1_et);
        mType1Sp = (Spinner) v.findViewById(R.id.type_1_sp);
        mIndex1Tv = (TextView) v.findViewById(R.id.index_1_tv);
        mDelete1Iv = (ImageView) v.findViewById(R.id.delete_1_iv);

        mConnection2Ll = (LinearLayout) v.findViewById(R.id.index_2_ll);
        mName2Et = (EditText) v.findViewById(R.id.name_2_et);
        mType2Sp = (Spinner) v.findViewById(R.id.type_2_sp);
        mIndex2Tv = (TextView) v.findViewById(R.id.index_2_tv);
        mDelete2Iv = (ImageView) v.findViewById(R.id.delete_2_iv);

        mConnection3Ll = (LinearLayout) v.findViewById(R.id.index_3_ll);
        mName3Et = (EditText) v.findViewById(R.id.name_3_et);
        mType3Sp = (Spinner) v.findViewById(R.id.type_3_sp);
        mIndex3Tv = (TextView) v.findViewById(R.id.index_3_tv);
        mDelete3Iv = (ImageView) v.findViewById(R.id.delete_3_iv);

        mConnection4Ll = (LinearLayout) v.findViewById(R.id.index_4_ll);
        mName4Et = (EditText) v.findViewById(R.id.name_4_et);
        mType4Sp = (Spinner) v.findViewById(R.id.type_4_sp);
        mIndex4Tv = (TextView) v.findViewById(R.id.index_4_tv);
        mDelete4Iv = (ImageView) v.findViewById(R.id.delete_4_iv);
    }

    private void bindListener() {
        mAddIv.setOnClickListener(this);
        mDelete1Iv.setOnClickListener(this);
        mDelete2Iv.setOnClickListener(this);
        mDelete3Iv.setOnClickListener(this);
        mDelete4Iv.setOnClickListener(this);
    }

    /**
     * Row 1's map entry is never removed afterwards, because hideView only ever hides the last
     * visible row.
     */
    private void showViewStart() {
        mConnection1Ll.setVisibility(VISIBLE);
        mConnection2Ll.setVisibility(GONE);
        mConnection3Ll.setVisibility(GONE);
        mConnection4Ll.setVisibility(GONE);

        mapIndexView.put(1, mConnection1Ll);
    }

    private void bindData() {
        Context c = getContext();
        // Spinner positions 0 to 3 are switch, socket, temperature and humidity; showData and
        // getData translate type strings to and from these positions, so all three places must
        // keep the same order.
        List<String> typeConnection = new ArrayList<>();
        typeConnection.add(c.getString(R.string.switch_label));
        typeConnection.add(c.getString(R.string.socket_label));
        typeConnection.add(c.getString(R.string.temp_label));
        typeConnection.add(c.getString(R.string.humidity_label));
        // Each spinner gets its own adapter over the same label list.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(c, android.R.layout.simple_spinner_item, typeConnection);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mType1Sp.setAdapter(adapter1);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(c, android.R.layout.simple_spinner_item, typeConnection);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mType2Sp.setAdapter(adapter2);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(c, android.R.layout.simple_spinner_item, typeConnection);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mType3Sp.setAdapter(adapter3);

        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(c, android.R.layout.simple_spinner_item, typeConnection);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mType4Sp.setAdapter(adapter4);
    }

    public void bindData(List<Connection> connections) {
        if (connections != null) {
            // A copy, so that deleting a row drops its connection here and not in the device.
            mConnections = new ArrayList<>(connections);
            // An empty list sets numIndex to 0 without hiding row 1, and getData then returns an
            // empty array; only the first four connections have rows to show in.
            int num = connections.size();
            showView(num);
            for (int i = 0; i < num; i++) {
                showData(connections.get(i), i + 1);
            }
        }
        // Runs even for a null list, so once this method has been called rows can only be deleted,
        // never added.
        invisibleAddBtn();
    }

    private void invisibleAddBtn() {
        mAddIv.setVisibility(INVISIBLE);
    }

    private void showData(Connection connection, int i) {
        // Any type other than socket, temperature or humidity, including switch or null, maps to
        // position 0.
        int type = 0;
        if ("socket".equals(connection.getType())) {
            type = 1;
        } else if ("temperature".equals(connection.getType())) {
            type = 2;
        } else if ("humidity".equals(connection.getType())) {
            type = 3;
        }
        if (i == 1) {
            mName1Et.setText(connection.getName());
            // Existing connections keep their type because the spinner is disabled; the name field
            // stays editable.
            mType1Sp.setEnabled(false);
            mType1Sp.setSelection(type);
            mIndex1Tv.setText(String.valueOf(0));
        } else if (i == 2) {
            mName2Et.setText(connection.getName());
            mType2Sp.setEnabled(false);
            mType2Sp.setSelection(type);
            mIndex2Tv.setText(String.valueOf(1));
        } else if (i == 3) {
            mName3Et.setText(connection.getName());
            mType3Sp.setEnabled(false);
            mType3Sp.setSelection(type);
            mIndex3Tv.setText(String.valueOf(2));
        } else if (i == 4) {
            mName4Et.setText(connection.getName());
            mType4Sp.setEnabled(false);
            mType4Sp.setSelection(type);
            mIndex4Tv.setText(String.valueOf(3));
        }
    }

    private void showView(int numConnection) {
        // Counts outside 1 to 4 change only numIndex and leave row visibility as it was.
        numIndex = numConnection;
        if (numConnection == 1) {
            mConnection1Ll.setVisibility(VISIBLE);
            mConnection2Ll.setVisibility(GONE);
            mConnection3Ll.setVisibility(GONE);
            mConnection4Ll.setVisibility(GONE);
        } else if (numConnection == 2) {
            mConnection1Ll.setVisibility(VISIBLE);
            mConnection2Ll.setVisibility(VISIBLE);
            mConnection3Ll.setVisibility(GONE);
            mConnection4Ll.setVisibility(GONE);

            mapIndexView.put(2, mConnection2Ll);
        } else if (numConnection == 3) {
            mConnection1Ll.setVisibility(VISIBLE);
            mConnection2Ll.setVisibility(VISIBLE);
            mConnection3Ll.setVisibility(VISIBLE);
            mConnection4Ll.setVisibility(GONE);

            mapIndexView.put(2, mConnection2Ll);
            mapIndexView.put(3, mConnection3Ll);
        } else if (numConnection == 4) {
            mConnection1Ll.setVisibility(VISIBLE);
            mConnection2Ll.setVisibility(VISIBLE);
            mConnection3Ll.setVisibility(VISIBLE);
            mConnection4Ll.setVisibility(VISIBLE);

            mapIndexView.put(2, mConnection2Ll);
            mapIndexView.put(3, mConnection3Ll);
            mapIndexView.put(4, mConnection4Ll);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mAddIv) {
            enableView();
            hideKeyboard();
        } else if (v == mDelete1Iv) {
            hideView(1);
        } else if (v == mDelete2Iv) {
            hideView(2);
        } else if (v == mDelete3Iv) {
            hideView(3);
        } else if (v == mDelete4Iv) {
            hideView(4);
        }
    }

    protected void hideKeyboard() {
        // Casts the context to MainActivity, so this view must live in that activity; when nothing
        // has focus there is no window token and the keyboard is left alone.
        View view = ((MainActivity) getContext()).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void enableView() {
        // Reveals row numIndex + 1. Example: with rows 1 and 2 showing, a tap shows row 3, maps it
        // and sets numIndex to 3; at four rows nothing changes and numIndex stays 4.
        if (numIndex == 1) {
            mConnection2Ll.setVisibility(VISIBLE);

            mapIndexView.put(2, mConnection2Ll);
        } else if (numIndex == 2) {
            mConnection3Ll.setVisibility(VISIBLE);
            mapIndexView.put(3, mConnection3Ll);
        } else if (numIndex == 3) {
            mConnection4Ll.setVisibility(VISIBLE);

            mapIndexView.put(4, mConnection4Ll);
        }
        if (numIndex <= 3) {
            numIndex++;
        }
    }

    private void hideView(int pos) {
        // Deleting row 1 while it is the only row is ignored, so at least one row always stays.
        if (pos != 1 || numIndex != 1) {
            // The saved connections move up with their rows, so each name keeps its own pair.
            if (mConnections != null) {
                // pos - 1 turns the one-based row number into the list position.
                mConnections.remove(pos - 1);
            }
            // Example: with rows 1 to 3 showing and row 2 deleted, changeData(2) copies row 3 into
            // row 2, row 3 is hidden and unmapped, and numIndex drops to 2; deleting the last row
            // hides it directly.
            if (pos < numIndex) {
                // shift the rows below the deleted one up by one
                for (int i = pos; i < numIndex; i++) {
                    changeData(i);
                }
                // The last visible row is the one hidden, since its contents now sit one row
                // higher.
                mapIndexView.get(numIndex).setVisibility(View.GONE);
                mapIndexView.remove(numIndex);
            } else {
                mapIndexView.get(pos).setVisibility(View.GONE);
                mapIndexView.remove(pos);
            }
            if (numIndex > 1) {
                numIndex--;
            }
        }
    }

    /**
     * Copies the name and type of row pos + 1 into row pos, and rewrites the index label with the
     * row's own fixed value, so the labels read 0 to 3 by position.
     */
    private void changeData(int pos) {
        if (pos == 1) {
            mName1Et.setText(mName2Et.getText().toString());
            mType1Sp.setSelection(mType2Sp.getSelectedItemPosition());
            mIndex1Tv.setText(String.valueOf(0));
        } else if (pos == 2) {
            mName2Et.setText(mName3Et.getText().toString());
            mType2Sp.setSelection(mType3Sp.getSelectedItemPosition());
            mIndex2Tv.setText(String.valueOf(1));
        } else if (pos == 3) {
            mName3Et.setText(mName4Et.getText().toString());
            mType3Sp.setSelection(mType4Sp.getSelectedItemPosition());
            mIndex3Tv.setText(String.valueOf(2));
        }
    }

    public ConnectionAdd[] getData() {
        // One entry per visible row, in row order; the index is the zero-based row position and
        // the value starts at 0.
        ConnectionAdd[] connectionAdds = new ConnectionAdd[numIndex];
        for (int i = 0; i < numIndex; i++) {
            ConnectionAdd connectionAdd = new ConnectionAdd();
            // Needs mConnections to have an entry for every visible row; this holds when the rows
            // come from bindData, because the add button is hidden then and deletes shrink the
            // list along with the rows.
            if (mConnections != null) {
                Connection connection = mConnections.get(i);
                connectionAdd.setPairConnection(connection.getPairConnection());
            }
            if (i == 0) {
                connectionAdd.setName(mName1Et.getText().toString());
                // Position 0, or any unexpected position such as -1, gives "switch"; the same
                // mapping repeats for rows 2 to 4.
                int selectPos = mType1Sp.getSelectedItemPosition();
                String type = "switch";
                if (selectPos == 1) {
                    type = "socket";
                } else if (selectPos == 2) {
                    type = "temperature";
                } else if (selectPos == 3) {
                    type = "humidity";
                }
                connectionAdd.setType(type);
                connectionAdd.setIndex(0);
                connectionAdd.setValue(0);
                connectionAdds[0] = connectionAdd;
            } else if (i == 1) {
                connectionAdd.setName(mName2Et.getText().toString());
                int selectPos = mType2Sp.getSelectedItemPosition();
                String type = "switch";
                if (selectPos == 1) {
                    type = "socket";
                } else if (selectPos == 2) {
                    type = "temperature";
                } else if (selectPos == 3) {
                    type = "humidity";
                }
                connectionAdd.setType(type);
                connectionAdd.setIndex(1);
                connectionAdd.setValue(0);
                connectionAdds[1] = connectionAdd;
            } else if (i == 2) {
                connectionAdd.setName(mName3Et.getText().toString());
                int selectPos = mType3Sp.getSelectedItemPosition();
                String type = "switch";
                if (selectPos == 1) {
                    type = "socket";
                } else if (selectPos == 2) {
                    type = "temperature";
                } else if (selectPos == 3) {
                    type = "humidity";
                }
                connectionAdd.setType(type);
                connectionAdd.setIndex(2);
                connectionAdd.setValue(0);
                connectionAdds[2] = connectionAdd;
            } else if (i == 3) {
                connectionAdd.setName(mName4Et.getText().toString());
                int selectPos = mType4Sp.getSelectedItemPosition();
                String type = "switch";
                if (selectPos == 1) {
                    type = "socket";
                } else if (selectPos == 2) {
                    type = "temperature";
                } else if (selectPos == 3) {
                    type = "humidity";
                }
                connectionAdd.setType(type);
                connectionAdd.setIndex(3);
                connectionAdd.setValue(0);
                connectionAdds[3] = connectionAdd;
            }
        }
        return connectionAdds;
    }
}
