package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's query results (see Realm): the matching objects, as a list.
 */
public class RealmResults<E> extends ArrayList<E> {
}
