package org.brirelia.activities.companies.listeners;

/**
 * Callback through which a tapped company row is handed on by its position in the list.
 */
public interface OpenCompanyListener {

    void openCompany(int position);
}
