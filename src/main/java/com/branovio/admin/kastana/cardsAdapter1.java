/*
 * Binds shop card items to card_item rows and lets the user pick, for each card, one of two prices
 * paid from different balances. Rows are counted from the copied elements list, but most bound
 * values and all purchase state are read and written on the static CardsShopActivity.cardsItems at
 * the same position, so both lists must hold the same items in the same order. Each price button
 * toggles the item's p1c or p2c flag, where true means not selected. It adjusts the running
 * CardsShopActivity.sum or sum2 against the stored points2 or wins balance and sets owned and a
 * mysqlquery string. A click on either button clears any selection of the other price.
 */
package com.branovio.admin.kastana;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class cardsAdapter1 extends RecyclerView.Adapter<
        cardsAdapter1.SimpleViewHolder> {
    private Context context;
    private ArrayList<CardsShopActivity.Item> elements;

    public cardsAdapter1(Context context, ArrayList<CardsShopActivity.Item> items) {
        this.context = context;
        // Copying into a fresh list keeps the row count fixed if the caller's list later changes;
        // the Item objects themselves are shared with the caller.
        elements = new ArrayList<>();
        elements.clear();
        for (int i = 0; i < items.size(); i++) {
            elements.add(items.get(i));
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.card_item, parent, false);
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // The font is loaded from assets on every bind and applied to the three text views.
        Typeface cooperblackregular = Typeface.createFromAsset(context.getAssets(), "fonts/cooperblackregular.ttf");
        holder.duration.setText(CardsShopActivity.cardsItems.get(position).duration);
        holder.price.setText(CardsShopActivity.cardsItems.get(position).price1);
        holder.price.setTypeface(cooperblackregular);
        holder.price2.setText(elements.get(position).price2);
        holder.duration.setTypeface(cooperblackregular);
        holder.price2.setTypeface(cooperblackregular);
        // Picasso loads cardimg, scales it to 150 by 220 pixels and sets it on the row
        // asynchronously.
        Picasso.with(context).load(CardsShopActivity.cardsItems.get(position).cardimg).resize(150, 220).into(holder.cardimg);
        // A card shows as sold out when it is owned while neither price is selected. A new
        // selection also sets owned but clears p1c or p2c, so a card picked in this session does
        // not show as sold out.
        if(CardsShopActivity.cardsItems.get(position).owned.equals("owned") && CardsShopActivity.cardsItems.get(position).p1c && CardsShopActivity.cardsItems.get(position).p2c){
            holder.soldout.setVisibility(View.VISIBLE);
            holder.points1btn.setVisibility(View.INVISIBLE);
            holder.points2btn.setVisibility(View.INVISIBLE);
            holder.durationlay.setVisibility(View.VISIBLE);
            holder.p1bg.setImageResource(R.drawable.sq);
            holder.p2bg.setImageResource(R.drawable.sq);
        }else{
            holder.soldout.setVisibility(View.INVISIBLE);
            holder.points1btn.setVisibility(View.VISIBLE);
            holder.points2btn.setVisibility(View.VISIBLE);
            holder.durationlay.setVisibility(View.INVISIBLE);
        }
        // Whatever the branch above did, the backgrounds end up showing selection: sq when a price
        // is not selected (flag true), sq2 when it is.
        if(CardsShopActivity.cardsItems.get(position).p1c){
            holder.p1bg.setImageResource(R.drawable.sq);
        }else{
            holder.p1bg.setImageResource(R.drawable.sq2);
        }
        if(CardsShopActivity.cardsItems.get(position).p2c){
            holder.p2bg.setImageResource(R.drawable.sq);
        }else{
            holder.p2bg.setImageResource(R.drawable.sq2);
        }
        // position is captured at bind time, so the handler acts on the item at the index this row
        // was bound with.
        holder.points1btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting price1 adds it to sum first and undoes that if the total exceeds the
                // points2 balance. With sum 0, price1 "30" and points2 "100", sum becomes 30 and
                // the card is owned; with points2 "20", sum returns to 0 and a toast appears.
                if(CardsShopActivity.cardsItems.get(position).p1c) {
                    CardsShopActivity.sum +=Integer.parseInt(CardsShopActivity.cardsItems.get(position).price1);
                    if(CardsShopActivity.sum>Double.parseDouble(LobbyActivity.getDefaults("points2", context))){
                        CardsShopActivity.sum -=Integer.parseInt(CardsShopActivity.cardsItems.get(position).price1);
                        Toast.makeText(context, "not enough points!!!", Toast.LENGTH_LONG).show();
                    }else{
                        CardsShopActivity.cardsItems.get(position).owned="owned";
                        holder.p1bg.setImageResource(R.drawable.sq2);
                        // Tuple of user id, card id, -1, '7D 0H', the shop's date and 'owned';
                        // clearing p1c then marks price1 as selected.
                        CardsShopActivity.cardsItems.get(position).mysqlquery="("+MainActivity.getDefaults("userid",context)+","+CardsShopActivity.cardsItems.get(position).id+",-1,'7D 0H','"+CardsShopActivity.date+"','owned')";
                        CardsShopActivity.cardsItems.get(position).p1c=false;
                    }
                }else{
                    // Deselecting price1 gives its amount back to sum and resets owned and
                    // mysqlquery.
                    holder.p1bg.setImageResource(R.drawable.sq);
                    CardsShopActivity.sum -=Integer.parseInt(CardsShopActivity.cardsItems.get(position).price1);
                    CardsShopActivity.cardsItems.get(position).owned="notowned";
                    CardsShopActivity.cardsItems.get(position).mysqlquery="";
                    CardsShopActivity.cardsItems.get(position).p1c=true;
                }
                // A price2 selection is cleared here so at most one price stays selected. owned
                // and mysqlquery are reset only when price1 is not selected, so a fresh price1
                // choice keeps them; this also runs when price1 was refused for lack of points.
                if(CardsShopActivity.cardsItems.get(position).p2c){

                }else{
                    holder.p2bg.setImageResource(R.drawable.sq);
                    CardsShopActivity.sum2 -=Integer.parseInt(CardsShopActivity.cardsItems.get(position).price2);
                    if(CardsShopActivity.cardsItems.get(position).p1c) CardsShopActivity.cardsItems.get(position).owned="notowned";
                    CardsShopActivity.cardsItems.get(position).p2c=true;
                    if(CardsShopActivity.cardsItems.get(position).p1c) CardsShopActivity.cardsItems.get(position).mysqlquery="";
                }

            }
        });
        // While neither price is selected, the query is rebuilt at bind time from the item's own
        // bdate and owned value, so an unowned card's tuple ends in 'notowned'.
        if(CardsShopActivity.cardsItems.get(position).p1c && CardsShopActivity.cardsItems.get(position).p2c) CardsShopActivity.cardsItems.get(position).mysqlquery="("+MainActivity.getDefaults("userid",context)+","+CardsShopActivity.cardsItems.get(position).id+",-1,'7D 0H','"+CardsShopActivity.cardsItems.get(position).bdate+"','"+CardsShopActivity.cardsItems.get(position).owned+"')";
        holder.points2btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as for price1, but sum2 is checked against the integer wins balance,
                // and a refused selection is undone with a toast.
                if(CardsShopActivity.cardsItems.get(position).p2c) {
                    CardsShopActivity.sum2 +=Integer.parseInt(CardsShopActivity.cardsItems.get(position).price2);
                    if(CardsShopActivity.sum2>Integer.parseInt(LobbyActivity.getDefaults("wins", context))){
                        CardsShopActivity.sum2 -=Integer.parseInt(CardsShopActivity.cardsItems.get(position).price2);
                        Toast.makeText(context, "not enough kings points!!!", Toast.LENGTH_LONG).show();
                    }else{
                        holder.p2bg.setImageResource(R.drawable.sq2);
                        CardsShopActivity.cardsItems.get(position).owned="owned";
                        CardsShopActivity.cardsItems.get(position).mysqlquery="("+MainActivity.getDefaults("userid",context)+","+CardsShopActivity.cardsItems.get(position).id+",-1,'7D 0H','"+CardsShopActivity.date+"','owned')";
                        CardsShopActivity.cardsItems.get(position).p2c=false;
                    }
                }else{
                    holder.p2bg.setImageResource(R.drawable.sq);
                    CardsShopActivity.sum2 -=Integer.parseInt(CardsShopActivity.cardsItems.get(position).price2);
                    CardsShopActivity.cardsItems.get(position).owned="notowned";
                    CardsShopActivity.cardsItems.get(position).p2c=true;
                    CardsShopActivity.cardsItems.get(position).mysqlquery="";
                }
                // Clears a price1 selection the same way, keeping owned and mysqlquery when price2
                // has just been selected.
                if(CardsShopActivity.cardsItems.get(position).p1c){

                }else{
                    holder.p1bg.setImageResource(R.drawable.sq);
                    CardsShopActivity.sum -=Integer.parseInt(CardsShopActivity.cardsItems.get(position).price1);
                    if(CardsShopActivity.cardsItems.get(position).p2c) CardsShopActivity.cardsItems.get(position).owned="notowned";
                    CardsShopActivity.cardsItems.get(position).p1c=true;
                    if(CardsShopActivity.cardsItems.get(position).p2c) CardsShopActivity.cardsItems.get(position).mysqlquery="";

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from the copied list, not from cardsItems.
        return elements.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they name slots rather than particular cards.
        return position;
    }

    /**
     * Holds a row's views, looked up once when the row is inflated.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout points1btn,durationlay;
        public final FrameLayout points2btn;
        public final TextView price,price2, duration;
        public final ImageView cardimg, p1bg, p2bg, soldout;
        Boolean p1c, p2c;
        public SimpleViewHolder(View itemView) {
            super(itemView);
            points1btn = (LinearLayout) itemView.findViewById(R.id.points1buybtn);
            points2btn = (FrameLayout) itemView.findViewById(R.id.points2buybtn);
            durationlay = (LinearLayout) itemView.findViewById(R.id.durationlayout);
            cardimg = (ImageView) itemView.findViewById(R.id.scardimg);
            p1bg = (ImageView) itemView.findViewById(R.id.points1background);
            p2bg = (ImageView) itemView.findViewById(R.id.points2background);
            soldout = (ImageView) itemView.findViewById(R.id.soldout);
            price = (TextView) itemView.findViewById(R.id.price);
            price2 = (TextView) itemView.findViewById(R.id.price2);
            duration = (TextView) itemView.findViewById(R.id.duration);
            p1c = true;
            p2c = true;
        }
    }

}
