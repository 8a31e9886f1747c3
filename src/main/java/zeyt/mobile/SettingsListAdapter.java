/*
 * Backs the settings drawer's expandable list with two groups: a region picker whose checked row
 * follows the "mode" preference, and a single editable company name stored as "companyName". Each
 * child call is forwarded to the Group at that position. The groups write straight to the default
 * SharedPreferences and then call notifyDataSetChanged, so every row is rebuilt from the stored
 * values. Picking a region also clears the company name.
 */
package zeyt.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter for the settings panel
 */

public class SettingsListAdapter extends BaseExpandableListAdapter
{
    /**
     * These values must stay within 0 to getChildTypeCount()-1, because the list uses them to
     * choose which recycled views it may reuse; region rows use CHECKEDTEXT and the company row
     * uses EDITTEXT.
     */
    private static final int VIEWTYPE_TEXT = 0;
    private static final int VIEWTYPE_CHECKEDTEXT = 1;
    private static final int VIEWTYPE_EDITTEXT = 2;

    private final Context context;
    private final LayoutInflater inflater;
    private SharedPreferences pref;

    private final List<Group> groups;

    @Override
    public int getChildTypeCount()
    {
        // Three matches the three VIEWTYPE constants; a smaller count would leave a returned child
        // type out of range.
        return 3;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain positions, which fits hasStableIds only because neither the group list nor
        // the region array changes after construction.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }


    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public int getGroupType(int groupPosition)
    {
        // All headers share the one text layout, so a single group type is enough.
        return VIEWTYPE_TEXT;
    }

    @Override
    public int getGroupTypeCount()
    {
        return 1;
    }

    public SettingsListAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.pref = PreferenceManager.getDefaultSharedPreferences(this.context);

        // Insertion order fixes the group positions: 0 is the region picker and 1 is the company
        // field.
        groups = new ArrayList<Group>(2);
        groups.add(new ModeGroup());
        groups.add(new SwitchCompanyGroup());
    }

    @Override
    public int getChildType(int groupPosition, int childPosition)
    {
        return groups.get(groupPosition).getChildType(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return groups.get(groupPosition).getChildrenCount();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return groups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        return groups.get(groupPosition).getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return groups.get(groupPosition).isChildSelectable(childPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        Group group = (Group) getGroup(groupPosition);
        if (convertView == null) {
            // Only a new header inflates the layout; a recycled view is reused and just has its
            // title rebound.
            convertView = inflater.inflate(R.layout.textview_listitem, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.text);
        title.setText(group.name);
        return convertView;
    }

    private class ModeGroup extends Group
    {
        /**
         * Fixed list of offered regions; child position 1, for example, is ServerMode.EU.
         */
        private final int[] children = {ServerMode.US, ServerMode.EU, ServerMode.AU};

        public ModeGroup()
        {
            super(context.getString(R.string.location));
        }

        @Override
        public int getChildrenCount()
        {
            return children.length;
        }

        @Override
        public Object getChild(int position)
        {
            return children[position];
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            Integer mode = (Integer) getChild(childPosition);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.checkedtextview_listitem, null);
            }

            CheckedTextView title = (CheckedTextView) convertView.findViewById(R.id.checkabletext);
            switch (mode) {
                case ServerMode.US:
                    title.setText(context.getString(R.string.location_us));
                    break;
                case ServerMode.EU:
                    title.setText(context.getString(R.string.location_eu));
                    break;
                case ServerMode.AU:
                    title.setText(context.getString(R.string.location_au));
                    break;
            }
            // Recomputed on every bind, so after notifyDataSetChanged only the row equal to the
            // stored mode is ticked, with US counted when no mode is saved.
            title.setChecked(getCurrentMode() == mode);

            // Only unchecked rows get a click handler; the current region's row has its listener
            // cleared because a recycled view may still carry one from an earlier bind.
            if (!title.isChecked()) {
                convertView.setOnClickListener(new SwitchModeOnClick(mode));
            } else {
                convertView.setOnClickListener(null);
            }

            return convertView;
        }

        @Override
        public int getChildType(int position)
        {
            return VIEWTYPE_CHECKEDTEXT;
        }

        private class SwitchModeOnClick implements View.OnClickListener
        {
            int newMode;

            public SwitchModeOnClick(final int newMode)
            {
                this.newMode = newMode;
            }

            @Override
            public void onClick(View v)
            {
                CheckedTextView title = (CheckedTextView) v.findViewById(R.id.checkabletext);
                // Ticks the tapped row at once; notifyDataSetChanged then rebinds every row from
                // the preferences just written.
                title.setChecked(true);
                SharedPreferences.Editor e = pref.edit();
                e.putInt("mode", newMode);
                // Changing region blanks the saved company name, so the company field shows empty
                // afterwards.
                e.putString("companyName", "");
                e.apply();
                notifyDataSetChanged();
            }
        }
    }

    private class SwitchCompanyGroup extends Group
    {

        public SwitchCompanyGroup()
        {
            super(context.getString(R.string.company));
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.edittextview_listitem, null);
            }

            EditText title = (EditText) convertView.findViewById(R.id.edittext);
            // Null when no company name has been saved.
            String companyName = pref.getString("companyName", null);

            title.setText(companyName);
            // Places the cursor after the existing text.
            title.setSelection(title.length());
            title.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Leaving the field without confirming discards the typed text and shows the
                    // stored name again.
                    if (v instanceof EditText) {
                        if (!hasFocus) {
                            ((EditText) v).setText(pref.getString("companyName", null));
                        }
                    }
                }
            });

            title.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Only Done and Go confirm; other editor actions return false so default
                    // handling goes on.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                        String text = v.getText().toString();
                        // Blank or whitespace-only text is not saved and the action is not
                        // consumed; other text is stored as typed, untrimmed, and returning true
                        // marks the action handled.
                        if (text != null && !text.trim().isEmpty()) {
                            SharedPreferences.Editor e;
                            e = pref.edit();
                            e.putString("companyName", text);
                            e.apply();
                            notifyDataSetChanged();
                            return true;
                        }
                    }
                    return false;
                }
            });
            return convertView;
        }

        @Override
        public Object getChild(int position)
        {
            // The only child is the edit row, which has no backing object.
            return null;  //Assume a group only has 1 child
        }

        @Override
        public int getChildType(int position)
        {
            return VIEWTYPE_EDITTEXT;
        }

        @Override
        public int getChildrenCount()
        {
            return 1;
        }
    }

    private abstract class Group
    {
        /**
         * Header text that getGroupView shows.
         */
        String name;

        public abstract int getChildType(int position);

        public abstract int getChildrenCount();

        public abstract Object getChild(int position);

        public boolean isChildSelectable(int position)
        {
            return true;
        }

        public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public Group(String name)
        {
            this.name = name;
        }

        public int getCurrentMode()
        {
            // Uses the same "mode" key and US default that the tasks use to build server URLs.
            return pref.getInt("mode", ServerMode.US);
        }
    }
}
