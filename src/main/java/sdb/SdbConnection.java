package sdb;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import runtime.Checks;
import kotlin.text.Regex;

import util.ByteUtils;

import kotlin.text.RegexOption;
import kotlin.text.StringsKt;
import text.Strings;
import kotlin.text.Charsets;

import kotlin.io.CloseableKt;

import kotlin.ResultKt;

import kotlin.Result.Failure;

public final class SdbConnection implements Closeable, TvConnection {
    // The SYNC code is computed but not kept.
    static {
        ByteUtils.commandCode("SYNC");
    }

    public static final int CNXN = ByteUtils.commandCode("CNXN");
    public static final int AUTH = ByteUtils.commandCode("AUTH");
    public static final int OPEN = ByteUtils.commandCode("OPEN");
    public static final int OKAY = ByteUtils.commandCode("OKAY");
    public static final int CLSE = ByteUtils.commandCode("CLSE");
    public static final int WRTE = ByteUtils.commandCode("WRTE");
    public final DataInputStream input;
    public final OutputStream output;
    public final Socket socket;
    public final AtomicInteger localIds = new AtomicInteger(12345);

    public SdbConnection(String host) {
        Socket socket = new Socket();
        Checks.checkParameter("host", host);
        this.socket = socket;
        try {
            socket.connect(new InetSocketAddress(host, 26101), 6500);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(6500);
            InputStream inputStream = socket.getInputStream();
            this.input = new DataInputStream(inputStream);
            this.output = socket.getOutputStream();
            byte[] bytes = "host::\u0000".getBytes(Charsets.UTF_8);
            Checks.checkExpression("getBytes(...)", bytes);
            ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length + 24).order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(CNXN);
            byteBuffer.putInt(16777216);
            byteBuffer.putInt(4096);
            byteBuffer.putInt(bytes.length);
            byteBuffer.putInt(ByteUtils.checksum(bytes));
            byteBuffer.putInt(~CNXN);
            byteBuffer.put(bytes);
            byte[] array = byteBuffer.array();
            Checks.checkExpression("array(...)", array);
            OutputStream output = this.output;
            output.write(array);
            output.flush();
            while (true) {
                int command = readPacket().command;
                if (command == CNXN) {
                    return;
                }
                if (command == AUTH) {
                    throw new IllegalStateException("Телевизор запросил неподдерживаемую SDB-аутентификацию.");
                }
            }
        } catch (Exception e) {
            try {
                socket.close();
            } catch (Throwable closeError) {
                ResultKt.createFailure(closeError);
            }
            String message = e instanceof SocketTimeoutException ? "Превышено время согласования SDB. Проверьте Developer Mode и Host PC IP." : "Не удалось подключиться к SDB: " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
            throw new IllegalStateException(message, e);
        }
    }

    // Bits 8 and 16 of defaultsMask replace the pattern and the expected byte count with their defaults.
    public static byte[] readStream(SdbConnection sdbConnection, StreamIds streamIds, int timeoutMs, int idleMs, Regex pattern, int expectedBytes, int defaultsMask) {
        try {
            Regex completionPattern;
            int minBytes;
            if ((defaultsMask & 8) != 0) {
                completionPattern = null;
            } else {
                completionPattern = pattern;
            }
            if ((defaultsMask & 16) != 0) {
                minBytes = 0;
            } else {
                minBytes = expectedBytes;
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            long startMillis = System.currentTimeMillis();
            while (true) {
                long deadline = startMillis + timeoutMs;
                if (System.currentTimeMillis() >= deadline) {
                    break;
                }
                // At least 1 ms, because a socket timeout of 0 would wait forever.
                long timeLeft = Math.max(1L, deadline - System.currentTimeMillis());
                if (timeLeft > Integer.MAX_VALUE) {
                    timeLeft = Integer.MAX_VALUE;
                }
                int soTimeout = (int) timeLeft;
                if (output.size() > 0 && idleMs > 0) {
                    soTimeout = Math.min(idleMs, soTimeout);
                }
                sdbConnection.socket.setSoTimeout(soTimeout);
                SdbPacket packet;
                try {
                    packet = sdbConnection.readPacket();
                } catch (SocketTimeoutException e) {
                    if (output.size() <= 0 || idleMs <= 0) {
                        throw new IllegalStateException("Команда SDB не завершилась вовремя.");
                    }
                    break;
                }
                if (packet.command == WRTE && packet.arg2 == streamIds.local) {
                    output.write(packet.data);
                    byte[] bytes = new byte[0];
                    ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length + 24).order(ByteOrder.LITTLE_ENDIAN);
                    byteBuffer.putInt(OKAY);
                    byteBuffer.putInt(streamIds.local);
                    byteBuffer.putInt(streamIds.remote);
                    byteBuffer.putInt(bytes.length);
                    byteBuffer.putInt(ByteUtils.checksum(bytes));
                    byteBuffer.putInt(~OKAY);
                    byteBuffer.put(bytes);
                    byte[] array = byteBuffer.array();
                    Checks.checkExpression("array(...)", array);
                    sdbConnection.output.write(array);
                    sdbConnection.output.flush();
                    String text = output.toString(Charsets.UTF_8.name());
                    if (minBytes > 0 && output.size() >= minBytes) {
                        break;
                    }
                    if (completionPattern != null) {
                        Checks.checkNotNull(text);
                        if (completionPattern.toPattern().matcher(text).find()) {
                            break;
                        }
                    }
                } else if (packet.command == CLSE && packet.arg2 == streamIds.local) {
                    break;
                } else if (packet.command == WRTE) {
                    // Acknowledge data that belongs to another stream.
                    byte[] array2 = new byte[0];
                    ByteBuffer byteBuffer2 = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
                    byteBuffer2.putInt(OKAY);
                    byteBuffer2.putInt(packet.arg2);
                    byteBuffer2.putInt(packet.arg1);
                    byteBuffer2.putInt(0);
                    byteBuffer2.putInt(ByteUtils.checksum(array2));
                    byteBuffer2.putInt(~OKAY);
                    byteBuffer2.put(array2);
                    byte[] array3 = byteBuffer2.array();
                    Checks.checkExpression("array(...)", array3);
                    sdbConnection.output.write(array3);
                    sdbConnection.output.flush();
                }
            }
            if (System.currentTimeMillis() >= startMillis + timeoutMs && output.size() == 0) {
                throw new IllegalStateException("Команда SDB не завершилась вовремя.");
            }
            byte[] byteArray = output.toByteArray();
            Checks.checkExpression("toByteArray(...)", byteArray);
            return byteArray;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public final String getDuid() {
        Object result;
        Object capability;
        Iterator<String> it = CollectionsKt.listOf(new String[]{"0 getduid", "0 getduidgadget"}).iterator();
        while (true) {
            if (!it.hasNext()) {
                try {
                    capability = new String(readStream(this, openStream("capability:"), 5000, 600, null, 0, 24), Charsets.UTF_8);
                } catch (Throwable error) {
                    capability = ResultKt.createFailure(error);
                }
                if (capability instanceof Failure) {
                    capability = null;
                }
                String duid = ByteUtils.extractDuid((String) capability);
                if (duid != null) {
                    return duid;
                }
                throw new IllegalStateException("Не удалось получить DUID телевизора. Проверьте Developer Mode, Host PC IP и перезагрузите ТВ.");
            }
            try {
                result = runShell(it.next(), 5000, 600, null);
            } catch (Throwable error) {
                result = ResultKt.createFailure(error);
            }
            if (result instanceof Failure) {
                result = null;
            }
            String str = (String) result;
            String duid = ByteUtils.extractDuid(str);
            if (duid != null) {
                return duid;
            }
        }
    }

    public final String getSysInfo() {
        byte[] data = readStream(this, openStream("sysinfo:"), 5000, 600, null, 256, 8);
        if (data.length < 256) {
            return null;
        }
        String info = Strings.trim(StringsKt.replace(new String(ArraysKt.copyOfRange(data, 192, 256), Charsets.UTF_8), "\u0000", "", false)).toString();
        return info.length() != 0 ? info : null;
    }

    @Override
    public final void close() {
        try {
            this.socket.close();
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
    }

    public final String installApp(String applicationId) {
        Checks.checkParameter("applicationId", applicationId);
        if (ByteUtils.isValidApplicationId(applicationId)) {
            return runShell("0 vd_appinstall " + applicationId + " /home/owner/share/tmp/sdk_tools/oblalor.wgt", 90000, 3000, new Regex("spend time|install completed|success|failed|error", RegexOption.IGNORE_CASE));
        }
        throw new IllegalArgumentException("Некорректный application ID.");
    }

    public final String launchApp(String applicationId) {
        Checks.checkParameter("applicationId", applicationId);
        if (ByteUtils.isValidApplicationId(applicationId)) {
            return runShell("0 execute " + applicationId, 15000, 800, null);
        }
        throw new IllegalArgumentException("Некорректный application ID.");
    }

    public final List<app.device.TvApplication> listApps() {
        try {
            String output = runShell("0 vd_applist", 12000, 1200, new Regex("spend time for wascmd", RegexOption.IGNORE_CASE));
            Pattern pattern = Pattern.compile("apps count\\s*:", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Checks.checkExpression("compile(...)", pattern);
            if (pattern.matcher(output).find()) {
                return ByteUtils.parseVdAppList(output);
            }
        } catch (Exception e) {
        }
        try {
            String output2 = runShell("0 applist", 12000, 1200, null);
            List apps = ByteUtils.parseAppList(output2);
            if (!apps.isEmpty() || Strings.contains(output2, "Application List", true)) {
                return apps;
            }
        } catch (Exception e2) {
        }
        throw new IllegalStateException("Эта версия прошивки телевизора не предоставляет список приложений через SDB.");
    }

    public final StreamIds openStream(String command) {
        try {
            StreamIds streamIds;
            if (this.socket.isClosed()) {
                throw new IllegalStateException("SDB-соединение закрыто.");
            }
            int localId = this.localIds.getAndIncrement();
            byte[] bytes = (command + "\u0000").getBytes(Charsets.UTF_8);
            Checks.checkExpression("getBytes(...)", bytes);
            ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length + 24).order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(OPEN);
            byteBuffer.putInt(localId);
            byteBuffer.putInt(0);
            byteBuffer.putInt(bytes.length);
            byteBuffer.putInt(ByteUtils.checksum(bytes));
            byteBuffer.putInt(~OPEN);
            byteBuffer.put(bytes);
            byte[] array = byteBuffer.array();
            Checks.checkExpression("array(...)", array);
            this.output.write(array);
            this.output.flush();
            this.socket.setSoTimeout(6000);
            while (true) {
                SdbPacket readPacket = readPacket();
                int arg1 = readPacket.arg1;
                int arg2 = readPacket.arg2;
                if (readPacket.command == OKAY && arg2 == localId) {
                    streamIds = new StreamIds(localId, arg1);
                    return streamIds;
                }
                if (readPacket.command == CLSE && arg2 == localId) {
                    throw new IllegalStateException("Телевизор отклонил SDB-команду " + command);
                }
                if (readPacket.command == WRTE) {
                    byte[] array2 = new byte[0];
                    ByteBuffer byteBuffer2 = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
                    byteBuffer2.putInt(OKAY);
                    byteBuffer2.putInt(arg2);
                    byteBuffer2.putInt(arg1);
                    byteBuffer2.putInt(0);
                    byteBuffer2.putInt(ByteUtils.checksum(array2));
                    byteBuffer2.putInt(~OKAY);
                    byteBuffer2.put(array2);
                    byte[] array3 = byteBuffer2.array();
                    Checks.checkExpression("array(...)", array3);
                    this.output.write(array3);
                    this.output.flush();
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public final void pushFile(File file, String remotePath) throws IOException, InterruptedException {
        Checks.checkParameter("remotePath", remotePath);
        if (file.isFile()) {
            StreamIds streamIds = openStream("sync:");
            byte[] bytes = remotePath.getBytes(Charsets.UTF_8);
            Checks.checkExpression("getBytes(...)", bytes);
            sendRequest(streamIds, "STAT", bytes);
            // The 16-byte STAT reply is read off, so that the reply to DONE below is the next one.
            readStream(this, streamIds, 6000, 0, null, 16, 8);
            byte[] bytes2 = (remotePath + ",33261").getBytes(Charsets.UTF_8);
            Checks.checkExpression("getBytes(...)", bytes2);
            sendRequest(streamIds, "SEND", bytes2);
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                byte[] chunk = new byte[1420];
                while (true) {
                    int read = fileInputStream.read(chunk);
                    if (read < 0) {
                        break;
                    }
                    ByteBuffer byteBuffer = ByteBuffer.allocate(read + 8).order(ByteOrder.LITTLE_ENDIAN);
                    Charset charset = Charsets.US_ASCII;
                    byte[] bytes3 = "DATA".getBytes(charset);
                    Checks.checkExpression("getBytes(...)", bytes3);
                    byteBuffer.put(bytes3);
                    byteBuffer.putInt(read);
                    byteBuffer.put(chunk, 0, read);
                    byte[] array = byteBuffer.array();
                    Checks.checkExpression("array(...)", array);
                    writePacket(streamIds, array);
                }
            } catch (Throwable error) {
                CloseableKt.closeFinally(fileInputStream, error);
                throw error;
            }
            CloseableKt.closeFinally(fileInputStream, null);
            ByteBuffer byteBuffer2 = ByteBuffer.allocate(8);
            ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
            ByteBuffer order = byteBuffer2.order(byteOrder);
            Charset charset2 = Charsets.US_ASCII;
            byte[] bytes4 = "DONE".getBytes(charset2);
            Checks.checkExpression("getBytes(...)", bytes4);
            byte[] array2 = order.put(bytes4).putInt((int) (System.currentTimeMillis() / 1000)).array();
            Checks.checkNotNull(array2);
            writePacket(streamIds, array2);
            // The TV answers DONE with OKAY once the file is written, or with FAIL and its reason.
            byte[] done = readStream(this, streamIds, 30000, 0, null, 8, 8);
            if (done.length < 8 || !new String(done, 0, 4, charset2).equals("OKAY")) {
                throw new IllegalStateException("Телевизор не принял файл: " + new String(done, Math.min(8, done.length), Math.max(0, done.length - 8), Charsets.UTF_8));
            }
            ByteBuffer order2 = ByteBuffer.allocate(8).order(byteOrder);
            byte[] bytes5 = "QUIT".getBytes(charset2);
            Checks.checkExpression("getBytes(...)", bytes5);
            byte[] array3 = order2.put(bytes5).putInt(0).array();
            Checks.checkNotNull(array3);
            writePacket(streamIds, array3);
            Thread.sleep(350L);
            return;
        }
        throw new IllegalArgumentException("Файл для передачи не найден.");
    }

    public final SdbPacket readPacket() throws IOException {
        byte[] header = new byte[24];
        input.readFully(header);
        ByteBuffer byteBuffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int command = byteBuffer.getInt();
        int arg1 = byteBuffer.getInt();
        int arg2 = byteBuffer.getInt();
        int length = byteBuffer.getInt();
        int checksum = byteBuffer.getInt();
        if (byteBuffer.getInt() != ~command) {
            throw new IllegalArgumentException("Повреждён заголовок SDB.");
        }
        if (length >= 0 && length < 16777217) {
            byte[] data = new byte[length];
            input.readFully(data);
            if (ByteUtils.checksum(data) == checksum) {
                return new SdbPacket(command, arg1, arg2, data);
            }
            throw new IllegalArgumentException("Повреждены данные SDB.");
        }
        throw new IllegalArgumentException("SDB вернул пакет недопустимого размера.");
    }

    public final String runShell(String command, int timeoutMs, int idleMs, Regex completionPattern) {
        Checks.checkParameter("command", command);
        return new String(readStream(this, openStream("shell:".concat(command)), timeoutMs, idleMs, completionPattern, 0, 16), Charsets.UTF_8);
    }

    public final String uninstallApp(String applicationId) {
        Checks.checkParameter("applicationId", applicationId);
        if (ByteUtils.isValidApplicationId(applicationId)) {
            return runShell("0 vd_appuninstall ".concat(applicationId), 60000, 2500, new Regex("spend time|uninstall completed|success|failed|error", RegexOption.IGNORE_CASE));
        }
        throw new IllegalArgumentException("Некорректный application ID.");
    }

    public final void sendRequest(StreamIds streamIds, String command, byte[] data) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        byte[] bytes = command.getBytes(Charsets.US_ASCII);
        Checks.checkExpression("getBytes(...)", bytes);
        byte[] array = byteBuffer.put(bytes).putInt(data.length).array();
        Checks.checkNotNull(array);
        writePacket(streamIds, array);
        writePacket(streamIds, data);
    }

    public final void writePacket(StreamIds streamIds, byte[] data) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(data.length + 24).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(WRTE);
        byteBuffer.putInt(streamIds.local);
        byteBuffer.putInt(streamIds.remote);
        byteBuffer.putInt(data.length);
        byteBuffer.putInt(ByteUtils.checksum(data));
        byteBuffer.putInt(~WRTE);
        byteBuffer.put(data);
        byte[] array = byteBuffer.array();
        Checks.checkExpression("array(...)", array);
        OutputStream output = this.output;
        output.write(array);
        output.flush();
        // The TV acknowledges each WRTE with OKAY, and the next one may go only after that.
        while (true) {
            SdbPacket reply = readPacket();
            if (reply.command == OKAY && reply.arg2 == streamIds.local) {
                return;
            }
            if (reply.command == CLSE && reply.arg2 == streamIds.local) {
                throw new IllegalStateException("Телевизор закрыл SDB-поток во время передачи файла.");
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
