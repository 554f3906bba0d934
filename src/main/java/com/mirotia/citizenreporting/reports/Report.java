/*
 * Holds the list of report categories as static shared state, built from the dynamic load data of
 * a ConnectionDefaults instance. restoreDefaults rebuilds three views of the same items: a list of
 * ReportItem, a list of title/subtitle maps and a map keyed by name. cd must be set before
 * restoreDefaults is called, because the rebuild reads cd.resp.
 */
package com.mirotia.citizenreporting.reports;

import android.util.Log;

import com.mirotia.citizenreporting.network.ConnectionDefaults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Report {
    /**
     * An array of report items.
     */
    public static List<ReportItem> ITEMS = new ArrayList<ReportItem>();
    public static ConnectionDefaults cd;
    /**
     * One map per item, in the same order as ITEMS, with keys title and subtitle.
     */
    public static List<Map<String, String>> ITEM_ARRAY = new ArrayList<Map<String, String>>();

    /**
     * A map of report items, by name.
     */
    public static Map<String, ReportItem> ITEM_MAP = new HashMap<String, ReportItem>();

    /**
     * A report item, representing a piece of content.
     */
    public static class ReportItem {
        int reportId;
        public String reportName;
        public String reportType;


        public ReportItem(String _rptName, String _rptType) {
            reportName = _rptName;
            reportType = _rptType;
        }

        @Override
        public String toString() {
            return reportName;
        }
    }

    static {
        // Runs once when the class loads; with no ConnectionDefaults assigned it only logs, and
        // the lists stay empty until restoreDefaults runs.
        if (cd == null) {
            Log.d("RESTORE", "null connectionDefaults");
            System.err.println("You should set ConnectionDefaults property before using Reports, or else you will get nothing.");
        } else {
            restoreDefaults();
        }

    }

    /**
     * Changes only the subtitle of the entry at pos; pos must be within ITEM_ARRAY's size, or get
     * throws IndexOutOfBoundsException.
     */
    public static void replaceItemAtPos(int pos, String newName) {
        ITEM_ARRAY.get(pos).put("subtitle", newName);
    }

    public static void restoreDefaults() {
        Log.d("RESTORE", "JUST RAN");
        // Clears all three collections first, so repeated calls do not duplicate entries.
        ITEM_ARRAY.clear();
        ITEMS.clear();
        ITEM_MAP.clear();

        int rptNum = 0;
        // Scans keys CitRepCategory0, CitRepCategory1 and so on, stopping at the first missing
        // key; e.g. with keys 0, 1 and 3 only two items are added.
        while (cd.resp.getMultiLoadDynamic().get("CitRepCategory" + String.valueOf(rptNum)) != null) {
            // The friendly name becomes reportName and the raw key becomes reportType.
            Report.addItem(new ReportItem(cd.resp.getMultiLoadDynamicFriendlyNames().get("CitRepCategory" + String.valueOf(rptNum)),
                    "CitRepCategory" + String.valueOf(rptNum)));
            rptNum++;
        }

    }

    private static void addItem(ReportItem item) {
        Log.d("ADD NAME", "OF " + item.reportName);
        ITEMS.add(item);
        Map<String, String> tmpItem = new HashMap<String, String>();
        tmpItem.put("title", item.reportName);
        tmpItem.put("subtitle", "");
        ITEM_ARRAY.add(tmpItem);
        // A repeated name replaces the earlier map entry, while both items stay in the two lists.
        ITEM_MAP.put(item.reportName, item);
    }
}
