/*
 * Shows a user's past orders, one row per order. Each row has the transaction number, date, item
 * count, grand total and booking type. Self-pickup orders show placeholders for time and address
 * and hide the payment status. Other orders show the time, the joined address and the payment
 * status. The user id is read from preferences when the adapter is built.
 */
package net.talrolor.aquapoint.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talrolor.aquapoint.Constants.Myconstants;
import net.talrolor.aquapoint.PojoClass.PojoForOrderHistory;
import net.talrolor.aquapoint.R;
import net.talrolor.aquapoint.Utils.PreferenceHandler;

public class AdapterForOrderHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    List<PojoForOrderHistory> items = new ArrayList<>();
    String userId;
    public AdapterForOrderHistory(Context context, List<PojoForOrderHistory> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = list;
        this.userId = PreferenceHandler.getPreferenceFromString(context, Myconstants.userId);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.order_history_list_item, parent, false);
        RecyclerView.ViewHolder holder = new OrderHistoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        OrderHistoryViewHolder holderUpdate = (OrderHistoryViewHolder) holder;
        // Every text view is set on every bind, because holders are reused across orders.
        holderUpdate.transactionNo.setText(items.get(position).getTransactionNo());
        holderUpdate.date.setText(items.get(position).getDate());
        holderUpdate.totalItems.setText(items.get(position).getItemCount());
        holderUpdate.grandTotal.setText("Rs." + items.get(position).getGrandTotal());
        holderUpdate.bookingType.setText(items.get(position).getBookingType());
        // A booking type equal to "Self Pickup", in any letter case, takes this branch. Any other
        // value, including an empty one, takes the delivery branch.
        if (items.get(position).getBookingType().equalsIgnoreCase("Self Pickup")) {
            holderUpdate.time.setText("----");
            holderUpdate.deliveryAddress.setText("----");
            // Hiding the whole payment-status layout means the old text left in paymentStatus from
            // a recycled row is never seen.
            holderUpdate.layoutPaymentStatus.setVisibility(View.GONE);
        } else {
            holderUpdate.time.setText(items.get(position).getTime());
            // The four address parts are joined with commas and no spaces: parts "a", "b", "c" and
            // "d" show as "a,b,c,d". An empty part still leaves its comma.
            holderUpdate.deliveryAddress.setText(items.get(position).getAddress1()+","+items.get(position).getAddress2()+","+items.get
                    (position).getCity()+","+items.get(position).getPincode());
            // The payment-status layout is made visible again here, since a recycled holder may
            // have hidden it for a self-pickup order.
            holderUpdate.layoutPaymentStatus.setVisibility(View.VISIBLE);
            holderUpdate.paymentStatus.setText(items.get(position).getPaymentStatus());
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Finds each row view once per holder; binding only fills them in.
     */
    class OrderHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView transactionNo, date, time, totalItems, grandTotal, deliveryAddress, bookingType,paymentStatus;
        LinearLayout layoutMain,layoutPaymentStatus;

        public OrderHistoryViewHolder(View itemView) {
            super(itemView);
            transactionNo = (TextView) itemView.findViewById(R.id.textview_transactionId);
            date = (TextView) itemView.findViewById(R.id.textview_date);
            time = (TextView) itemView.findViewById(R.id.textview_time);
            totalItems = (TextView) itemView.findViewById(R.id.textview_totalItems);
            grandTotal = (TextView) itemView.findViewById(R.id.textview_grandTotal);
            deliveryAddress = (TextView) itemView.findViewById(R.id.textview_deliveryAddress);
            bookingType = (TextView) itemView.findViewById(R.id.textview_bookingType);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.layout_main);
            paymentStatus = (TextView) itemView.findViewById(R.id.textview_paymentStaus);
            layoutPaymentStatus = (LinearLayout) itemView.findViewById(R.id.layout_paymentStatus);
        }
    }
}
