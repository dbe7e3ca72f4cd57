/*
 * Converts between LocalDateTime and the "dd/MM/yyyy HH:mm:ss" text used for discount end times,
 * formats second counts for display, and runs a repeating task that expires discounts. The timer
 * walks the "buy" items of every TradeGUI page. For each commands or tradable item whose stored
 * end text is in the past, it clears the discount, calls calculateEndTime with zero duration and
 * saves the owning GUI. The end strings the timer reads must match PATTERN, because deserialize
 * parses them with it.
 */
package com.zalroro.minevid.dtlTraders.utils;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.StaticGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import org.bukkit.scheduler.BukkitRunnable;

public class TimeUtils {
    /**
     * The pattern stops at whole seconds, so any fraction of a second is dropped on serialize and
     * cannot come back on deserialize.
     */
    private static final String PATTERN = "dd/MM/yyyy HH:mm:ss";

    private TimeUtils() {
    }

    public static String serialize(LocalDateTime date) {
        return date.format(DateTimeFormatter.ofPattern(PATTERN));
    }

    public static LocalDateTime deserialize(String time) {
        // Text that does not match PATTERN makes LocalDateTime.parse throw DateTimeParseException.
        return LocalDateTime.parse(time, DateTimeFormatter.ofPattern(PATTERN));
    }

    /**
     * Parses the start, adds the seconds and formats the result again; a start at 23:59:30 plus 45
     * seconds rolls over to 00:00:15 of the next day.
     */
    public static String getEnd(String discountStart, int discountDurationSeconds) {
        LocalDateTime startTime = LocalDateTime.parse(discountStart, DateTimeFormatter.ofPattern(PATTERN));
        LocalDateTime endTime = startTime.plusSeconds(discountDurationSeconds);
        return endTime.format(DateTimeFormatter.ofPattern(PATTERN));
    }

    public static String getEnd(LocalDateTime start, int durationSeconds) {
        return start.plusSeconds(durationSeconds).format(DateTimeFormatter.ofPattern(PATTERN));
    }

    public static String secondsToString(int totalSeconds) {
        // Zero and negative totals both show as "-" instead of an empty string.
        if (totalSeconds <= 0) {
            return "-";
        }

        // Each unit is the whole count of that unit minus what the larger units hold; for 90061,
        // toDays is 1, toHours is 25 giving 1 hour, toMinutes is 1501 giving 1 minute, and
        // 90061-90060 leaves 1 second.
        int days = (int) TimeUnit.SECONDS.toDays(totalSeconds);
        long hours = TimeUnit.SECONDS.toHours(totalSeconds) - (days * 24);
        long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) - (TimeUnit.SECONDS.toHours(totalSeconds) * 60);
        long seconds = totalSeconds - (TimeUnit.SECONDS.toMinutes(totalSeconds) * 60);

        StringBuilder sb = new StringBuilder();
        // Units with a value of zero are skipped. Each unit follows its number with no space and
        // is followed by one space, so 90061 gives "1day 1hour 1minute 1second " with a trailing
        // space.
        if (days != 0) sb.append(days).append(days != 1 ? "days" : "day").append(" ");
        if (hours != 0) sb.append(hours).append(hours != 1 ? "hours" : "hour").append(" ");
        if (minutes != 0) sb.append(minutes).append(minutes != 1 ? "minutes" : "minute").append(" ");
        if (seconds != 0) sb.append(seconds).append(seconds != 1 ? "seconds" : "second").append(" ");

        return sb.toString();
    }

    /**
     * Runs the discount timer
     */
    public static void runDiscountTimer() {
        // Starts after 20 ticks and repeats every 100 ticks, off the main server thread.
        new BukkitRunnable() {
            public void run() {
                for (AGUI gui : Main.getInstance().getGuiListService().getGUIs()) {
                    if (gui instanceof TradeGUI) {
                        TradeGUI tradeGUI = (TradeGUI) gui;
                        for (TradeGUIPage guiPage : tradeGUI.getPages()) {
                            AGUIItem[] buyItems = guiPage.getItems("buy");
                            for (int i = 0; i < buyItems.length; i++) {
                                final AGUIItem aguiItem = buyItems[i];
                                // Static items carry no discount, so they are skipped.
                                if (aguiItem instanceof StaticGUIItem) {
                                    continue;
                                }
                                if (aguiItem instanceof CommandsGUIItem) {
                                    CommandsGUIItem commandsGUIItem = (CommandsGUIItem) aguiItem;
                                    // A zero duration or a null end means there is no active
                                    // discount; the null check comes first so deserialize never
                                    // gets null.
                                    if (commandsGUIItem.getDiscountDurationSeconds() != 0
                                            && commandsGUIItem.getDiscountEnd() != null &&
                                            LocalDateTime.now().isAfter(deserialize(commandsGUIItem.getDiscountEnd()))) {
                                        commandsGUIItem.setDiscountPrice(0d);
                                        commandsGUIItem.calculateEndTime(LocalDateTime.now(), 0);
                                        // The whole GUI is saved once for each expired item, so
                                        // several expirations in one pass save it several times.
                                        Main.getInstance().getGuiListService().saveGUI(gui);
                                    }
                                }
                                if (aguiItem instanceof TradableGUIItem) {
                                    TradableGUIItem tradableGUIItem = (TradableGUIItem) aguiItem;

                                    if (tradableGUIItem.getDiscountDurationSeconds() != 0
                                            && tradableGUIItem.getDiscountEnd() != null &&
                                            LocalDateTime.now().isAfter(deserialize(tradableGUIItem.getDiscountEnd()))) {
                                        // Tradable items clear a percentage, while commands items
                                        // clear a fixed price.
                                        tradableGUIItem.setDiscountPercentage(0d);
                                        tradableGUIItem.calculateEndTime(LocalDateTime.now(), 0);
                                        Main.getInstance().getGuiListService().saveGUI(gui);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.runTaskTimerAsynchronously(Main.getInstance(), 20, 100);
    }
}
