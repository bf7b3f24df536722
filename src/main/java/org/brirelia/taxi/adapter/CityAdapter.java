/*
 * Starts empty and takes names through ArrayAdapter's add methods; the closed spinner and its
 * drop-down use the platform's standard item layouts.
 */
package org.brirelia.taxi.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * City names for a spinner.
 */
public class CityAdapter extends ArrayAdapter<String> {

    public CityAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
