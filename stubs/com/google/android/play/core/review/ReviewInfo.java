// Stand-in for Google Play In-App Review (no network, no review UI): the token of a review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {}
}
