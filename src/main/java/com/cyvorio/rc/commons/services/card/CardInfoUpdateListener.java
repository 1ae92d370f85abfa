/*
 * Callback that CardServiceObserver uses to announce that card info changed.
 */
package com.cyvorio.rc.commons.services.card;

public interface CardInfoUpdateListener {

    void onCardInfoUpdated();
}
