/*
 * Shows each CardInfo as a list row with the card name, an arrow glyph in the Font Awesome
 * typeface and, when the image setting is on, a thumbnail that Picasso loads. The image setting is
 * read once when the adapter is built, so a change to it only shows in a newly built adapter. Each
 * row's child views are looked up once and kept in a holder stored as the view's tag.
 */
package com.seltemex.yugiohrulingnew.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.seltemex.yugiohrulingnew.R;
import com.seltemex.yugiohrulingnew.model.CardInfo;
import com.seltemex.yugiohrulingnew.util.Typefaces;

import java.util.List;

public class CardListAdapter extends ArrayAdapter<CardInfo> {

    private Context context;
    private LayoutInflater inflater;
    private Typeface typeface;
    private boolean downloadImages;

    public CardListAdapter(Context context, int layoutResourceId, List<CardInfo> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.typeface = Typefaces.get(this.context, Typefaces.FontFile.FONT_AWESOME);
        this.inflater = LayoutInflater.from(context);
        // The "Ruling Download Images" key, with default false, is the same one CardListFragment
        // passes to SearchTask, so thumbnails are shown under the same condition that they are
        // fetched.
        this.downloadImages = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("Ruling Download Images", false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;
        // A new row is inflated and its three child views are cached in a holder. A recycled row
        // gets the holder back from its tag and skips the findViewById lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_layout, parent, false);
            holder = new CardViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.nameView = (TextView) convertView.findViewById(R.id.card_name_list);
            holder.arrowView = (TextView) convertView.findViewById(R.id.approfondisci);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }
        final CardInfo card = getItem(position);
        // The typeface and text are set again on every call because a recycled row may have been
        // bound for another position.
        holder.arrowView.setTypeface(this.typeface);
        holder.nameView.setText(card.getName());
        holder.arrowView.setText("›");
        // Only when the setting is on does this method touch the image view, making it visible and
        // starting a load with a placeholder.
        if (this.downloadImages) {
            holder.imageView.setVisibility(View.VISIBLE);
            // The URL is the card's thumbnailUrl, which RulingScraper.fetchImages fills in.
            // placeholder_icon is passed along with it.
            Picasso
                    .with(this.context)
                    .load(card.getThumbnailUrl())
                    .placeholder(R.drawable.placeholder_icon)
                    .into(holder.imageView);
        }
        return convertView;
    }

    /**
     * Static holder for one row's image, name and arrow views, kept as the row view's tag.
     */
    private static class CardViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView arrowView;
    }
}
