/*
 * Displays the player's cards in a RecyclerView, shows an overlay on the single selected card, and
 * publishes the chosen card's details into static fields on LobbyActivity. The adapter keeps its
 * own copy of the list only to count rows, while each bind reads the image and card data from
 * LobbyActivity.cardsItems at the same position. A tap stores the selection, then
 * notifyDataSetChanged rebinds every row so the overlay follows it.
 */
package com.branovio.admin.kastana;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainCardsAdapter extends RecyclerView.Adapter<MainCardsAdapter.SimpleViewHolder> {
    /**
     * Used only by getItemCount; rows are drawn from LobbyActivity.cardsItems, so both lists must
     * line up by position.
     */
    private ArrayList<LobbyActivity.CardItem> elements;
    private Context context;
    public static class SimpleViewHolder extends RecyclerView.ViewHolder{

        public final ImageView cardimg;
        public final ImageView overlay;
        public SimpleViewHolder(View view) {
            super(view);
            cardimg = (ImageView) view.findViewById(R.id.scardimg);
            overlay = (ImageView) view.findViewById(R.id.overlay);
        }
    }

    public MainCardsAdapter(Context context, ArrayList<LobbyActivity.CardItem> elements){

        this.context=context;
        // References are copied one by one, so later adds or removals in the caller's list do not
        // change the row count.
        this.elements = new ArrayList<>();
        this.elements.clear();
        for(int i=0;i<elements.size();i++){
            this.elements.add(elements.get(i));
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_card_item, parent, false);
        SimpleViewHolder viewHolder = new SimpleViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        Typeface demiboldfont = Typeface.createFromAsset(context.getAssets(), "fonts/cooperblackregular.ttf");
        // An index beyond the end of LobbyActivity.cardsItems throws here.
        Picasso.with(context).load(LobbyActivity.cardsItems.get(position).cardimg).resize(150,220).into(holder.cardimg);
        // Both branches are needed because holders are recycled, so a reused view could still show
        // the overlay from an earlier position.
        if(LobbyActivity.selectedcardposition==position){
            holder.overlay.setVisibility(View.VISIBLE);
        }
        else{
            holder.overlay.setVisibility(View.INVISIBLE);
        }
        holder.cardimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LobbyActivity.cardbg = LobbyActivity.cardsItems.get(position).cardimg;
                LobbyActivity.cardid = LobbyActivity.cardsItems.get(position).id;
                // Any type other than exactly "Card" counts as a boost and its cardvalue is
                // parsed, so "10" gives 10.0 and a non-numeric value throws NumberFormatException
                // out of the click. For plain cards calvalue is reset to 0, but cardquantity keeps
                // whatever the last boost set.
                if (!LobbyActivity.cardsItems.get(position).cardtype.equals("Card")) {
                    LobbyActivity.calvalue = Double.parseDouble(LobbyActivity.cardsItems.get(position).cardvalue);
                    LobbyActivity.caltype = "Boost";
                    LobbyActivity.cardquantity = LobbyActivity.cardsItems.get(position).quantity;
                } else {
                    LobbyActivity.calvalue = 0;
                    LobbyActivity.caltype = "Card";
                }
                LobbyActivity.selectedcardposition=position;
                // Rebinding all rows hides the old selection's overlay and shows the new one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they stay stable only while the list order does not change.
        return position;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

}
