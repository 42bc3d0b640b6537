/*
 * Checks the command spy permission and the group calls EC_API answers through Vault's permission
 * service, which the test server registers and serves from its group and groupperm lines. The last
 * test unregisters that service and reloads, after which every group call gives false, empty or
 * null.
 */
package com.cyralor.easyChat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.Test;

public class PermissionsTest extends ServerTest {

    @Test
    public void commandSpySeesOtherPlayersCommands() throws Exception {
        start("@Alice join", "@Bob join", "@Carl join", "@Alice perm easychat.commandspy");
        // Alice sees Bob's command but not her own, and Carl, without the permission, sees none.
        String out = run("@Bob /ch join local", "@Alice /ch join local");
        has(out, "[Alice] &7[Spy] Bob: /ch join local");
        lacks(out, "[Carl] &7[Spy]", "[Alice] &7[Spy] Alice");
        config("modules.command-spy.enabled", false);
        // With the module off, even a holder of the permission sees no spy lines.
        lacks(restart("@Alice join", "@Alice perm easychat.commandspy", "@Bob join", "@Bob /ch join local"), "[Spy]");
    }

    @Test
    public void groupCallsAnswerFromVault() throws Exception {
        // admins is listed first, so it is Alice's primary group; easychat.x is given to admins in
        // world only and easychat.y to mods in every world.
        start("group Alice admins", "group Alice mods", "groupperm world admins easychat.x", "groupperm * mods easychat.y", "@Alice join");
        Player alice = Bukkit.getPlayerExact("Alice");
        assertTrue(EC_API.isVaultEnabled());
        assertTrue(EC_API.isPlayerInPermGroup(alice, "mods"));
        assertArrayEquals(new String[] {"admins", "mods"}, EC_API.getPlayerPermGroups(alice));
        assertEquals("admins", EC_API.getPlayerPrimaryPermGroup(alice));
        // The player form grants x, held by admins in Alice's world, but not y, held by mods,
        // although Alice is in mods too.
        assertTrue(EC_API.checkGroupPerm(alice, "easychat.x"));
        assertFalse(EC_API.checkGroupPerm(alice, "easychat.y"));
        assertTrue(EC_API.checkGroupPerm("world_nether", "mods", "easychat.y"));
        // admins' x is tied to world, so world_nether gives false.
        assertFalse(EC_API.checkGroupPerm("world_nether", "admins", "easychat.x"));
    }

    @Test
    public void withoutVaultGroupCallsAnswerNothing() throws Exception {
        start("group Alice admins", "groupperm * admins easychat.x", "@Alice join");
        Bukkit.getServicesManager().unregister(Bukkit.getServicesManager().load(Permission.class));
        // The reload makes EasyChat look for the permission service again, now gone.
        run("ec reload");
        Player alice = Bukkit.getPlayerExact("Alice");
        assertFalse(EC_API.isVaultEnabled());
        assertFalse(EC_API.isPlayerInPermGroup(alice, "admins"));
        assertEquals(0, EC_API.getPlayerPermGroups(alice).length);
        assertNull(EC_API.getPlayerPrimaryPermGroup(alice));
        assertFalse(EC_API.checkGroupPerm(alice, "easychat.x"));
        assertFalse(EC_API.checkGroupPerm("world", "admins", "easychat.x"));
    }
}
