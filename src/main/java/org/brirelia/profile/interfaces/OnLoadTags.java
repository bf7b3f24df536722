/*
 * Callbacks for the three tag downloads; for each list either its load method with the fresh list
 * or its error method is called.
 */
package org.brirelia.profile.interfaces;

import java.util.List;

import org.brirelia.profile.model.Business;
import org.brirelia.profile.model.Country;
import org.brirelia.profile.model.Hobby;

/**
 * Results of TagsManager.loadingAndSaveDataTags, one pair of callbacks per tag list.
 */
public interface OnLoadTags {

    void onLoadBusinesses(List<Business> businessList);

    void onLoadCountries(List<Country> countryList);

    void onLoadHobbies(List<Hobby> hobbyList);

    void onErrorLoadingBusinesses();

    void onErrorLoadingCountries();

    void onErrorLoadingHobbies();
}
