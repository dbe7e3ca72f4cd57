package com.zalroro.minevid.dtlTraders.guis;

import org.bukkit.entity.Player;

/**
 * One player's view of one GUI, on one page. Building a session registers nothing, so GUIs may
 * build throwaway sessions for rendering; AGUI.open hands a session to the GuiService.
 */
public class GUISession
{
    private final Player player;

    private final AGUI gui;

    /**
     * Fixed for the session's lifetime; changing page means building a new session.
     */
    private final int pageIndex;

    public GUISession(Player player, AGUI gui, int pageIndex)
    {
        this.player = player;
        this.gui = gui;
        this.pageIndex = pageIndex;
    }

    public Player getPlayer()
    {
        return player;
    }

    /**
     * The GUI this session views. The GuiService routes the session's clicks to it.
     */
    AGUI getGUI()
    {
        return gui;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }
}
