package com.module.circle.home.model;

import org.json.JSONObject;

/**
 * One of the user's circles in the order the user sorted them, with its owner.
 */
public class CircleSortCard extends CircleCard {

    public String ownerUserId;

    public static CircleSortCard parse(JSONObject object) {
        CircleSortCard card = new CircleSortCard();
        card.parseCard(object);
        card.ownerUserId = object.optString("ownerUserId");
        return card;
    }
}
