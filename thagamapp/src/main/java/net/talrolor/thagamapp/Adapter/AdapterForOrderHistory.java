/*
 * Binds a list of past orders into RecyclerView rows, one inflated order_history_list_item per
 * order. The constructor keeps a reference to the caller's list rather than a copy, so the row
 * count and contents follow that list, and the caller must notify the adapter after changing it.
 * Each bind reads the order at the row's position and fills either a pickup layout or a delivery
 * layout, chosen by the booking type.
 */
package net.talrolor.thagamapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talrolor.thagamapp.Constants.Myconstants;
import net.talrolor.thagamapp.PojoClass.PojoForOrderHistory;
import net.talrolor.thagamapp.R;
import net.talrolor.thagamapp.Utils.PreferenceHandler;

public class AdapterForOrderHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    List<PojoForOrderHistory> orders = new ArrayList<>();
    String userId;

    /**
     * Reads the stored user id from preferences once, while the adapter is being built; later
     * changes to that preference are not picked up.
     */
    public AdapterForOrderHistory(Context ctx, List<PojoForOrderHistory> orderList) {
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        orders = orderList;
        userId = PreferenceHandler.getPreferenceFromString(context, Myconstants.userId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.order_history_list_item, parent, false);
        OrderHistoryViewHolder holder = new OrderHistoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only returns OrderHistoryViewHolder instances.
        OrderHistoryViewHolder viewHolder = (OrderHistoryViewHolder) holder;
        viewHolder.transactionNo.setText(orders.get(position).getTransactionNo());
        viewHolder.date.setText(orders.get(position).getDate());
        viewHolder.totalItems.setText(orders.get(position).getItemCount());
        viewHolder.grandTotal.setText("Rs." + orders.get(position).getGrandTotal());
        viewHolder.bookingType.setText(orders.get(position).getBookingType());
        // The booking type is compared without regard to case, so "self pickup" also matches, and
        // it must not be null because equalsIgnoreCase is called on it. Pickup rows show dashes
        // for time and address and hide the payment status row.
        if (orders.get(position).getBookingType().equalsIgnoreCase("Self Pickup")) {
            viewHolder.time.setText("----");
            viewHolder.deliveryAddress.setText("----");
            viewHolder.paymentStatusLayout.setVisibility(View.GONE);
        } else {
            viewHolder.time.setText(orders.get(position).getTime());
            // Joins the four address parts with bare commas and no spaces, so parts A, B, C and
            // 600001 become "A,B,C,600001".
            viewHolder.deliveryAddress.setText(orders.get(position).getAddress1() + ","
                    + orders.get(position).getAddress2() + "," + orders.get(position).getCity()
                    + "," + orders.get(position).getPincode());
            // Visibility is set back explicitly because a recycled holder may still have this
            // layout hidden from an earlier pickup row.
            viewHolder.paymentStatusLayout.setVisibility(View.VISIBLE);
            viewHolder.paymentStatus.setText(orders.get(position).getPaymentStatus());
        }
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }


    /**
     * Finds each row's views once per inflated layout, so each bind only sets text and visibility.
     */
    class OrderHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView transactionNo, date, totalItems, deliveryAddress, grandTotal, bookingType, time, paymentStatus;
        LinearLayout mainLayout, paymentStatusLayout;

        public OrderHistoryViewHolder(View itemView) {
            super(itemView);
            transactionNo = (TextView) itemView.findViewById(R.id.textview_transactionId);
            date = (TextView) itemView.findViewById(R.id.textview_date);
            time = (TextView) itemView.findViewById(R.id.textview_time);
            totalItems = (TextView) itemView.findViewById(R.id.textview_totalItems);
            grandTotal = (TextView) itemView.findViewById(R.id.textview_grandTotal);
            deliveryAddress = (TextView) itemView.findViewById(R.id.textview_deliveryAddress);
            bookingType = (TextView) itemView.findViewById(R.id.textview_bookingType);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.layout_main);
            paymentStatus = (TextView) itemView.findViewById(R.id.textview_paymentStaus);
            paymentStatusLayout = (LinearLayout) itemView.findViewById(R.id.layout_paymentStatus);
        }
    }
}
