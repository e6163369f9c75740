/*
 * Checks that /gift answers with the store link from the links.store setting for an online target,
 * and with "Player not found." for an unknown name.
 */
package com.syvaza.duel;

import static com.syvaza.duel.TestServer.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GiftTest {

    @Test
    void giftPointsAtTheStoreForAnOnlinePlayer(@TempDir Path root) throws Exception {
        TestServer t = new TestServer(root, "links.store", "https://shop.test");
        List<String> out = t.run("join Alice", "join Bob", "Alice /gift Bob", "Alice /gift Nobody");
        assertTrue(has(out, "[Alice] SYVAZA » Buy a gift for Bob at https://shop.test"), out.toString());
        assertTrue(has(out, "[Alice] SYVAZA » Player not found."));
        t.close();
    }
}
