package com.mirotia.citizenreporting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.mirotia.citizenreporting.details.Detail;
import com.mirotia.citizenreporting.network.ConnectionDefaults;
import com.mirotia.citizenreporting.reports.Report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lists one radio button per choice for the report type. The chosen value is stored in the Detail
 * values under that type.
 */
public class ReportItemDetailFragment extends Fragment {

    public static final String ARG_ITEM_ID = "item_id";

    ConnectionDefaults cd;
    RadioGroup rg; //radio group of choice

    private Report.ReportItem mItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires fragment arguments. If the id is missing or not in ITEM_MAP, mItem stays null
        // and only the save button is shown; it then does nothing.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = Report.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_reportitem_detail, container, false);

        Button save = (Button) rootView.findViewById(R.id.btnSave);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveInfo();
            }
        });

        if (mItem != null) {
            // The loaded defaults are also placed in Report.cd for use outside this fragment.
            cd = (ConnectionDefaults) GenFct.loadSettingsObject(getActivity(), GenFct.CONN_DEFAULTS_FILE);
            Report.cd = cd;
            Log.d("RT IS", "VAL " + mItem.reportType);
            Log.d("RT IS", "VAL NAME " + mItem.reportName);
            if (cd == null) {
                Log.d("RT", "CD IS NULL");
                return rootView;
            }

            if (cd.resp == null)
                Log.d("RT", "RESP IS NULL");

            if (cd.resp.getMultiLoad() == null)
                Log.d("RT", "ML IS NULL");

            // Keys are the labels shown to the user; values are what gets stored.
            // ConcurrentHashMap iteration gives no defined button order.
            ConcurrentHashMap<String, String> choices =
                    cd.resp.getMultiLoadDynamic().get(mItem.reportType);

            Log.d("NUM CHOICES", "IS " + String.valueOf(choices.keySet().size()));

            rg = new RadioGroup(getActivity());
            rg.setOrientation(RadioGroup.VERTICAL);
            int i = 0;
            for (Map.Entry<String, String> entry : choices.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                RadioButton rb = new RadioButton(getActivity());
                rb.setText(key);
                rb.setTextSize(20);

                // A tap fires both this listener and the check-change one, so saveInfo can run
                // twice per selection, writing the same value each time.
                rb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        saveInfo();
                    }
                });

                rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            saveInfo();
                        }
                    }
                });

                rg.addView(rb);
                i++;
            }

            getActivity().setTitle(mItem.reportName);

            RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.llInner);
            rl.addView(rg);

        }

        return rootView;
    }

    /**
     * Does nothing until a button is checked, or when no choices were shown. Otherwise it stores
     * the mapped value for the chosen label, replaces the list item's text, and closes the
     * activity. If mItem is not in ITEMS, the value is stored but the activity stays open.
     */
    public void saveInfo() {
        //stores the selection on click rather than waiting for save button.
        //checks if the selection is empty before the save.

        if (rg != null && rg.getCheckedRadioButtonId() != -1) {
            //if an option is selected

            int id = rg.getCheckedRadioButtonId();
            View radioButton = rg.findViewById(id);
            // The checked button is found by its position in the group rather than by assumed ids.
            int radioIndex = rg.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) rg.getChildAt(radioIndex);
            String selection = (String) btn.getText();

            Log.d("VAL TO SAVE", selection + " IS " +
                    cd.resp.getMultiLoadDynamic().get(mItem.reportType).get(selection));

            Detail.getValues().put(mItem.reportType,
                    cd.resp.getMultiLoadDynamic().get(mItem.reportType).get(selection));

            int i = Report.ITEMS.indexOf(mItem);

            if (i > -1) {
                String val = "";
                if (mItem.reportName.indexOf(":") > -1)
                    val = mItem.reportName.substring(0, mItem.reportName.indexOf(":")) + ": " + btn.getText();
                else
                    val = mItem.reportName + ": " + btn.getText();

                // The list entry becomes the bare choice text.
                Report.replaceItemAtPos(i, btn.getText().toString());
                getActivity().finish();
            }
        }
    }
}
