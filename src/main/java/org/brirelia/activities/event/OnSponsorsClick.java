package org.brirelia.activities.event;

import org.brirelia.activities.event.fragment.entity.Sponsors;

/**
 * Told which sponsor was tapped in the sponsor grid.
 */
public interface OnSponsorsClick {
    void sponsorClick(Sponsors sponsor);
}
