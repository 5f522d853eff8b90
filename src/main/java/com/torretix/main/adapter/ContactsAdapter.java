package com.torretix.main.adapter;

/**
 * Only declared as a field type by ChoiceContactsActivity and ChoiceCountryCodeActivity, which
 * never create it; their lists use ContactSortAdapter.
 */
public class ContactsAdapter {
}
