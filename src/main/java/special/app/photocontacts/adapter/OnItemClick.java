/*
 * Passes the position of a tapped row from an adapter to the screen that owns its list.
 */
package special.app.photocontacts.adapter;

public interface OnItemClick {
    void onClickItem(int position);
}
