/*
 * Checks what the main activity shows at launch. The contacts tab is selected and highlighted, the
 * overlay service is started, and the contacts adapter is sorted and split into lettered sections.
 * It also checks that back from a tab finishes the activity.
 */
package special.app.photocontacts;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import special.app.photocontacts.adapter.AdapterContact;
import special.app.photocontacts.fragment.FragmentContact;
import special.app.photocontacts.item.ItemContact;
import special.app.photocontacts.service.ServiceContact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends PhoneTest {
    @Test
    public void launchShowsSortedContactsWithHeadersOnTheContactsTab() throws Exception {
        openMain();
        assertTrue(shown() instanceof FragmentContact);
        assertEquals(Color.parseColor("#057dfb"), ((TextView) main.findViewById(R.id.tv_con)).getCurrentTextColor());
        assertEquals(Color.parseColor("#959595"), ((TextView) main.findViewById(R.id.tv_far)).getCurrentTextColor());
        assertEquals(ServiceContact.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        AdapterContact adapter = contacts();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).getName());
        assertEquals(List.of("Alex Kim", "Anna Lee", "Bob Stone", "Carl Diaz", "Dora Ng"), names);
        // The sections are the distinct first letters. The first two names share a header. Section
        // 1 ('B') starts at position 2, and position 2 maps back to section 1.
        assertArrayEquals(new Object[]{'A', 'B', 'C', 'D'}, adapter.getSections());
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(1, adapter.getSectionForPosition(2));
        ItemContact bob = adapter.getItem(2);
        // A contact with two numbers keeps both, in their stored order.
        assertEquals(List.of("5550102", "5550103"), bob.getNumber());
    }

    @Test
    public void backFromATabFinishesMain() throws Exception {
        openMain();
        // With only a tab on screen, back finishes the activity instead of going to another tab.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
