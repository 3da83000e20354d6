/*
 * Callback the adapters fire with a tapped row's position.
 */
package com.ellezo.remotesign.sign.cars.view;

public interface OnAdapterClickListener {
    void onItemClick(int position);
}
