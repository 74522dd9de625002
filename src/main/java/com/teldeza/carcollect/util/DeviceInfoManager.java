package com.teldeza.carcollect.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory and CPU load read from /proc.
 */
public class DeviceInfoManager {

    /**
     * Used share of the memory, e.g. "43%", from MemTotal and MemAvailable of /proc/meminfo;
     * "" when it cannot be read.
     */
    public static String getUsedPercentValue(Context context) {
        long total = 0;
        long available = -1;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    total = kb(line);
                } else if (line.startsWith("MemAvailable:")) {
                    available = kb(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (total <= 0 || available < 0) {
            return "";
        }
        return Math.round((total - available) * 100.0 / total) + "%";
    }

    private static long kb(String line) {
        return Long.parseLong(line.replaceAll("[^0-9]", ""));
    }

    /**
     * This process's share of the CPU in percent over about 100 ms; 0 when /proc/stat cannot be
     * read (newer Android versions deny it).
     */
    public static float getCurProcessCpuRate() {
        try {
            long total1 = getTotalCpuTime();
            long process1 = getProcessCpuTime();
            Thread.sleep(100);
            long total2 = getTotalCpuTime();
            long process2 = getProcessCpuTime();
            if (total2 <= total1) {
                return 0;
            }
            return 100f * (process2 - process1) / (total2 - total1);
        } catch (IOException | InterruptedException | RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Sum of the jiffies on the "cpu" line of /proc/stat.
    private static long getTotalCpuTime() throws IOException {
        String[] cpuInfos = readLine("/proc/stat").split("\\s+");
        long total = 0;
        for (int i = 1; i < cpuInfos.length; i++) {
            total += Long.parseLong(cpuInfos[i]);
        }
        return total;
    }

    // utime + stime + cutime + cstime of /proc/self/stat.
    private static long getProcessCpuTime() throws IOException {
        String line = readLine("/proc/self/stat");
        // Fields after the ")" that closes the process name; utime is field 14 of the line.
        String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
        return Long.parseLong(fields[11]) + Long.parseLong(fields[12]) + Long.parseLong(fields[13]) + Long.parseLong(fields[14]);
    }

    private static String readLine(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        }
    }
}
