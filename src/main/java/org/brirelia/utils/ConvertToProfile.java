/*
 * Copies each Profile into a new CheckInPeopleResponse and returns a list of the same length and
 * order. Null profile fields are skipped, so the response keeps whatever default it already has.
 */
package org.brirelia.utils;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.profile.model.Profile;

public class ConvertToProfile {
	public static List<CheckInPeopleResponse> getProfile(List<Profile> profileList) {
		List<CheckInPeopleResponse> peopleList=new ArrayList<CheckInPeopleResponse>();
		CheckInPeopleResponse response;
		// profileList must not be null; an empty list gives an empty result.
		for (int i = 0; i < profileList.size(); i++) {
			Profile curentProfile = profileList.get(i);
			response = new CheckInPeopleResponse();
			// First and last name are joined with a space. First Ann with last null gives "Ann "
			// with a trailing space, and first null with last Lee gives "Lee". When both are null
			// the name stays empty, so setName is not called.
			String name = "";
			if (curentProfile.getFirstName() != null) {
				name = curentProfile.getFirstName() + " ";
				response.setFirstName(curentProfile.getFirstName());
			}
			if (curentProfile.getLastName() != null) {
				name += curentProfile.getLastName();
				response.setLastName(curentProfile.getLastName());
			}
			if(!name.isEmpty())
			response.setName(name);
			if (curentProfile.getAvatarUrl() != null) {
				response.setAvatarUrl(curentProfile.getAvatarUrl());
			}
			if (curentProfile.getCompany() != null) {
				response.setCompany(curentProfile.getCompany());
			}
			if (curentProfile.getPosition() != null) {
				response.setPosition(curentProfile.getPosition());
			}
			if (curentProfile.getCity() != null)
				response.setCity(curentProfile.getCity());
			if (curentProfile.getStatus() != null) {
				response.setStatus(curentProfile.getStatus());
			}
			if (curentProfile.getHelp() != null) {
				response.setHelp(curentProfile.getHelp());
			}
			if (curentProfile.getId() != null) {
				response.setUserId(Integer.valueOf(curentProfile.getId()));
			}
			peopleList.add(response);
		}
		return peopleList;

	}
	
}
