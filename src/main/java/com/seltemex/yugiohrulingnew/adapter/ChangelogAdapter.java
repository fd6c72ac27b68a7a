/*
 * Builds one changelog row per Changelog entry: a "Version" title and a body in which each change
 * is a bullet line with a bold "[TYPE]: " prefix followed by the change text. The rows are read
 * from the list given to the constructor, which is also the list passed to the superclass, so
 * positions match getCount.
 */
package com.seltemex.yugiohrulingnew.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seltemex.yugiohrulingnew.R;
import com.seltemex.yugiohrulingnew.model.Changelog;

import java.util.List;

public class ChangelogAdapter extends ArrayAdapter<Changelog> {

    private LayoutInflater inflater;
    private List<Changelog> entries;

    public ChangelogAdapter(Context context, List<Changelog> changelog) {
        super(context, R.layout.dialog_changelog_row_layout, changelog);
        // This is the same list handed to super, so entries.get(position) stays in range for every
        // position the list view asks for.
        this.entries = changelog;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChangelogViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.dialog_changelog_row_layout, null);
            holder = new ChangelogViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.dialog_changelog_text);
            holder.titleView = (TextView) convertView.findViewById(R.id.dialog_changelog_title);
            convertView.setTag(holder);
        } else {
            holder = (ChangelogViewHolder) convertView.getTag();
        }
        Changelog changelog = this.entries.get(position);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (Changelog.ChangeEntry change : changelog.getChanges()) {
            // A newline goes only before the second and later changes, so the body has no leading
            // blank line. An entry with no changes gets an empty body.
            if (spannableStringBuilder.toString().length() > 0) {
                spannableStringBuilder.append("\n");
            }
            spannableStringBuilder.append("• ");
            // The span starts at the space after the bullet and ends before the trailing space.
            // For the first change with a three-letter type ABC: "• " fills indices 0 to 1, so
            // start is 1. "[ABC]: " fills 2 to 8, so end is 8. The bold range [1, 8) covers "
            // [ABC]:". Later changes shift these offsets by the text before them.
            int start = spannableStringBuilder.length() - 1;
            spannableStringBuilder.append("[").append(change.getType().toString()).append("]: ");
            int end = spannableStringBuilder.length() - 1;
            // An inclusive span grows when text is inserted exactly at its edges. The change text
            // is appended one position past end, after the unbolded space, so it stays plain.
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder.append(change.getText());
        }
        holder.textView.setText(spannableStringBuilder);
        holder.titleView.setText("Version " + changelog.getVersion());
        return convertView;
    }

    /**
     * Holder for the row's body and title views, kept as the row view's tag.
     */
    private static class ChangelogViewHolder {
        TextView textView;
        TextView titleView;
    }
}
