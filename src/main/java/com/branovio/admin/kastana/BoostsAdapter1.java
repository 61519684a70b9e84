/*
 * A RecyclerView adapter listing boost cards for sale, with each row showing owned count, unit
 * price, chosen quantity and total. The plus button adds one card only if the running shop total
 * stays within the stored "points2" balance. The item count comes from the adapter's own copy of
 * the list, while row text and edits use CardsShopActivity.boostsItems, so both lists must hold
 * the same items in the same order. Each bind and each plus press rewrites the item's mysqlquery
 * row string from the user id, card id and a count.
 */
package com.branovio.admin.kastana;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BoostsAdapter1 extends RecyclerView.Adapter<BoostsAdapter1.SimpleViewHolder> {

    private ArrayList<CardsShopActivity.BoostItem> elements;
    private Context context;

    /**
     * Copies the item references into a new list, so later adds or removes on the caller's list do
     * not change getItemCount; the items themselves stay shared.
     */
    public BoostsAdapter1(Context context1, ArrayList<CardsShopActivity.BoostItem> elements1) {
        context = context1;

        elements = new ArrayList<CardsShopActivity.BoostItem>();
        elements.clear();
        for (int i = 0; i < elements1.size(); i++) {
            elements.add(elements1.get(i));
        }
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final ImageView cardimg, plus;
        public final TextView ownednumber, totalprice, cardnumber, price;

        public SimpleViewHolder(View view) {
            super(view);
            cardimg = (ImageView) view.findViewById(R.id.cardimg);
            plus = (ImageView) view.findViewById(R.id.plus);
            ownednumber = (TextView) view.findViewById(R.id.ownednumber);
            totalprice = (TextView) view.findViewById(R.id.totalprice);
            cardnumber = (TextView) view.findViewById(R.id.cardnumber);
            price = (TextView) view.findViewById(R.id.price);
        }

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View convertView = layoutInflater.inflate(R.layout.card_per_item, parent, false);
        return new SimpleViewHolder(convertView);
    }
    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {

        // The font is loaded from assets again on every bind.
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/cooperblackregular.ttf");

        holder.ownednumber.setText(CardsShopActivity.boostsItems.get(position).ownednumber);
        holder.totalprice.setText(CardsShopActivity.boostsItems.get(position).totalprice);
        holder.price.setText(CardsShopActivity.boostsItems.get(position).price);
        holder.cardnumber.setText(CardsShopActivity.boostsItems.get(position).cardnumber);

       holder.ownednumber.setTypeface(mTypeface);
        holder.totalprice.setTypeface(mTypeface);
        holder.price.setTypeface(mTypeface);
        holder.cardnumber.setTypeface(mTypeface);


        Picasso.with(context).load(CardsShopActivity.boostsItems.get(position).cardimg).resize(150, 220).into(holder.cardimg);
        // At bind time the row string uses the owned count alone.
        CardsShopActivity.boostsItems.get(position).mysqlquery = "(" + MainActivity.getDefaults("userid", context) + "," + CardsShopActivity.boostsItems.get(position).cardid + "," + CardsShopActivity.boostsItems.get(position).ownednumber + ",'7D 0H','2017-06-09 18:38:02','n')";
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sum is the shop-wide running total: the price is added first, compared with
                // "points2" as a double and subtracted again if over. For example, sum 80, price
                // 30 and points2 "100" give 110 > 100, so sum returns to 80 and a toast is shown.
                // "points2" must be stored and numeric, since parsing null or text throws.
                CardsShopActivity.sum += Integer.parseInt(elements.get(position).price);
                if (CardsShopActivity.sum > Double.parseDouble(LobbyActivity.getDefaults("points2", context))) {
                    CardsShopActivity.sum -= Integer.parseInt(elements.get(position).price);
                    Toast.makeText(context, "not enough points!!!", Toast.LENGTH_LONG).show();
                } else {
                    // The quantity is read back from the shown text; for example, price 30 and
                    // quantity 2 become 3 with a total of 90. With 1 owned, the row string count
                    // becomes 3 + 1 = 4.
                    int currentcardnumber = Integer.parseInt(holder.cardnumber.getText().toString());
                    currentcardnumber++;
                    holder.cardnumber.setText(currentcardnumber + "");
                    holder.totalprice.setText((Integer.parseInt(elements.get(position).price) * currentcardnumber) + "");
                    CardsShopActivity.boostsItems.get(position).cardnumber = currentcardnumber + "";
                    CardsShopActivity.boostsItems.get(position).totalprice = (Integer.parseInt(elements.get(position).price) * (currentcardnumber)) + "";
                    CardsShopActivity.boostsItems.get(position).mysqlquery = "(" + MainActivity.getDefaults("userid", context) + "," + CardsShopActivity.boostsItems.get(position).cardid + "," + ((currentcardnumber) + Integer.parseInt(CardsShopActivity.boostsItems.get(position).ownednumber)) + ",'7D 0H','2017-06-09 18:38:02','n')";

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    /**
     * Row ids are just positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }



}
