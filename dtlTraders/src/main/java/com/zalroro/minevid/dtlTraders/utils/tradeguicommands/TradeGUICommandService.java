package com.zalroro.minevid.dtlTraders.utils.tradeguicommands;

/**
 * Opens shops through their own commands. A premium feature: the free edition never starts this
 * service, so Main.getTradeGUICommandService() returns null, and TradeGUI.getShopCommand() is
 * always "none".
 */
public class TradeGUICommandService
{
}
