// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompleteFilter
// (own code written from the app's callers): the app passes none.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
