/*
 * Checks PageUtil.startPage with pages of three: pages count from 1, a page past the end gives the
 * last page, and an empty or null list gives null.
 */
package com.teldeza.carcollect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PageUtilTest {

    @Test
    public void pagesOfThreeClampPastTheEndAndGiveNullForNoItems() {
        List<Integer> items = Arrays.asList(1, 2, 3, 4, 5, 6, 7);
        assertEquals(Arrays.asList(1, 2, 3), PageUtil.startPage(items, 1, 3));
        assertEquals(Arrays.asList(4, 5, 6), PageUtil.startPage(items, 2, 3));
        assertEquals(Arrays.asList(7), PageUtil.startPage(items, 3, 3));
        // Seven items make three pages, so page 9 clamps to page 3, which holds only 7.
        assertEquals(Arrays.asList(7), PageUtil.startPage(items, 9, 3));
        // Six items fill page 2 exactly.
        assertEquals(Arrays.asList(4, 5, 6), PageUtil.startPage(Arrays.asList(1, 2, 3, 4, 5, 6), 2, 3));
        assertNull(PageUtil.startPage(new ArrayList<>(), 1, 3));
        assertNull(PageUtil.startPage(null, 1, 3));
    }
}
