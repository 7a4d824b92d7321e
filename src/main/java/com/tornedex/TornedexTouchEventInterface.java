package com.tornedex;

/**
 * Holds the listener interfaces for AR content. setTouchEvent in TornedexTrackingContent sends a
 * click right after each touch-up.
 */
public class TornedexTouchEventInterface {

    /**
     * Interface definition for a callback to be invoked when a content is clicked.
     */
    public interface OnContentClickListener {
        /**
         * Called when the content is clicked.
         *
         * @param content The content that was clicked.
         */
        void onClick(TornedexTrackingContent content);
    }

    /**
     * Interface definition for a callback to be invoked when a content has a touch event.
     */
    public interface OnTouchEventListener {
        /**
         * Called when a touch over the object starts.
         *
         * @param content The content that was touched.
         */
        void onTouchDown(TornedexTrackingContent content);

        /**
         * Called when touch event over the object is released.
         *
         * @param content The content that triggered the touch event.
         */
        void onTouchUp(TornedexTrackingContent content);

        /**
         * Called when the touch event enters the object area.
         *
         * @param content The content that triggered the touch event.
         */
        void onTouchIn(TornedexTrackingContent content);

        /**
         * Called when the touch event exits the object area.
         *
         * @param content The content that triggered the touch event.
         */
        void onTouchOut(TornedexTrackingContent content);
    }

}
