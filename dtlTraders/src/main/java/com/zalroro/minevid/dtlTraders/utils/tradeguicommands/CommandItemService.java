package com.zalroro.minevid.dtlTraders.utils.tradeguicommands;

/**
 * Runs the commands of items bought to keep (RunMode.BUY_AND_KEEP) when they are used. A premium
 * feature: the free edition never starts this service, so Main.getCommandItemService() returns
 * null.
 */
public class CommandItemService
{
}
