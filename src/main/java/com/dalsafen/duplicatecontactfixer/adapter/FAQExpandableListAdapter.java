/*
 * Adapts a list of question strings and a question-to-answer map for an ExpandableListView. The
 * group at a position is the question there, and its single child is the answer the map holds for
 * that question. A question without a map entry has no child, so it cannot expand. Row views are
 * inflated once and then reused through convertView.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalsafen.duplicatecontactfixer.R;

import java.util.HashMap;
import java.util.List;

/** FAQ: each question a group, its answer the group's one child. */
public class FAQExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> headers;
    private final HashMap<String, String> answers;

    public FAQExpandableListAdapter(Context context, List<String> headers, HashMap<String, String> answers) {
        this.context = context;
        this.headers = headers;
        this.answers = answers;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The answer is looked up by the question text, so two equal questions share one answer. A
        // missing key gives 0 children rather than a row with null text.
        return answers.containsKey(headers.get(groupPosition)) ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return answers.get(headers.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not expect them to
        // survive a data change.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.faqlist_grp, parent, false);
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.faq_listitem, parent, false);
        ((TextView) convertView.findViewById(R.id.lblListItem)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows are text only, and tapping them does nothing.
        return false;
    }
}
