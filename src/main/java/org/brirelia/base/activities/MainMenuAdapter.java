/*
 * Adapts the drawer's item list for a RecyclerView, where each item's type picks a header, menu or
 * spacer row. The header row is bound through a new DrawerHeaderView each time, and menu rows get
 * an icon, title, text style, font and colour. choiceAction holds the action of the selected item.
 * A menu tap stores it, reports the position to the listener and redraws every row, so
 * setTitleTextColor highlights rows whose action matches. setChoiceAction lets the host select an
 * item from outside.
 */
package org.brirelia.base.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.profile.model.Profile;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MainMenuHolder> {
    private List<DrawerItem> items;
    /**
     * View type constants, compared against each item's type field as returned by getItemViewType.
     */
    public final static int HEAD_ITEM_TYPE = 0;
    public final static int MENU_ITEM_TYPE = 1;
    public final static int SPACE_ITEM_TYPE = 2;
    public DrawerHeaderView drawerHeaderView;
    private Profile profile;

    private OnDrawItemClickListener onDrawItemClickListener;
    /**
     * Action of the highlighted item. It starts at 0, so any item whose action is 0 is highlighted
     * before the first tap.
     */
    private int choiceAction = 0;
    Context context;

    public MainMenuAdapter(Context context, List<DrawerItem> items, Profile profile) {
        this.context = context;
        this.items = items;
        this.profile = profile;
    }

    public void setOnDrawItemClickListener(OnDrawItemClickListener onDrawItemClickListener) {
        this.onDrawItemClickListener = onDrawItemClickListener;
    }

    @Override
    public MainMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = 1;
        // viewType is the item's own type. Spacer rows are only inflated here and never bound.
        switch (viewType) {
            case HEAD_ITEM_TYPE:
                layoutId = R.layout.drawer_header_view;
                break;
            case MENU_ITEM_TYPE:
                layoutId = R.layout.drawer_item;
                break;
            case SPACE_ITEM_TYPE:
                layoutId = R.layout.drawer_space_item;

                break;
        }
        // Inflated without a parent, so the row is attached only when the RecyclerView adds it.
        View view = View.inflate(context, layoutId, null);
        return new MainMenuHolder(view);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(MainMenuHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case HEAD_ITEM_TYPE:
                // A fresh DrawerHeaderView replaces the public field on every header bind and
                // fills the recycled header view with the current profile.
                drawerHeaderView = new DrawerHeaderView(context, profile, holder.itemView, onDrawItemClickListener);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onDrawItemClickListener != null) {
                            onDrawItemClickListener.onHeadItemClick();
                        }
                    }
                });
                break;
            case MENU_ITEM_TYPE:
                final DrawerItem item = items.get(position);
                holder.icon.setImageResource(item.iconId);
                holder.title.setText(item.title);
                // The setTextAppearance overload without a context exists from API 23; older
                // versions need the context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.title.setTextAppearance(item.style);
                } else {
                    holder.title.setTextAppearance(context, item.style);
                }

                // Fonts are loaded from assets on each bind. Only these three styles set a font
                // and a title colour; other styles get neither.
                switch (item.style) {
                    case R.style.DrawerItemBold:
                        Typeface customBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                        holder.title.setTypeface(customBoldTypeface);
                        setTitleTextColor(position, holder);
                        break;
                    case R.style.DrawerItemMiddle:
                        Typeface customMiddleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                        holder.title.setTypeface(customMiddleTypeface);
                        setTitleTextColor(position, holder);
                        break;
                    case R.style.DrawerItemSmall:
                        Typeface customSmallTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                        holder.title.setTypeface(customSmallTypeface);
                        setTitleTextColor(position, holder);
                        break;
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection changes before the listener runs, so the listener already
                        // sees the new getChoiceAction. notifyDataSetChanged then repaints every
                        // highlight colour.
                        if (items.get(position).type != SPACE_ITEM_TYPE)  {
                            choiceAction = items.get(position).action;
                            if (onDrawItemClickListener != null) {
                                onDrawItemClickListener.onMenuItemClick(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
    }

    // highlights the currently selected menu item
    private void setTitleTextColor(int position, MainMenuHolder holder) {
        // Compares actions, not positions, so several items sharing one action are all
        // highlighted.
        if (choiceAction == items.get(position).action) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                holder.title.setTextColor(context.getResources().getColor(R.color.main_app_color, context.getTheme()));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.main_app_color));
            }
        } else {
            holder.title.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The header and spacer layouts may lack these ids, in which case findViewById leaves the
     * fields null. Only menu rows use them.
     */
    protected class MainMenuHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        RelativeLayout drawerLayout;

        public MainMenuHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imageViewDrawerIcon);
            title = (TextView) itemView.findViewById(R.id.textViewDrawerTitle);
            drawerLayout = (RelativeLayout) itemView.findViewById(R.id.drawer_layout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    public int getChoiceAction() {
        return choiceAction;
    }

    /**
     * Selecting from outside also redraws every row, so the new highlight shows at once.
     */
    public void setChoiceAction(int choiceAction) {
        this.choiceAction = choiceAction;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host to handle header taps and menu taps; menu taps pass the adapter
     * position.
     */
    public interface OnDrawItemClickListener {
        void onHeadItemClick();

        void onMenuItemClick(int position);
    }
}
