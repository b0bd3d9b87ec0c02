// Part of the SQL Server stand-in (not the company's server): one client connection spoken in TDS
// 7.1, as the jTDS driver speaks it. It answers pre-login (no encryption) and login, runs SQL
// batches and the RPC sp_executesql on H2, and refuses sp_prepare so that jTDS falls back to
// sp_executesql.
package standin.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns one client connection into a loop of requests and replies. readRequest gathers a message's
 * packets into request and resets position for the read helpers, and run dispatches on the packet
 * type. Each handler appends tokens to the shared reply buffer, which sendReply splits into
 * packets and then empties. Statements reach H2 through execute, which binds every parameter as a
 * string.
 */
final class TdsSession {
    private static final int PACKET_SIZE = 4096;
    private static final int SQL_BATCH = 0x01, RPC = 0x03, LOGIN7 = 0x10, PRELOGIN = 0x12;
    private static final int DONE = 0xFD, DONEPROC = 0xFE;
    private static final int DONE_ERROR = 0x02, DONE_COUNT = 0x10;
    private static final int SP_EXECUTESQL = 10;
    /** French_CI_AS: LCID 0x040C, Windows code page 1252. */
    private static final byte[] COLLATION = {0x0C, 0x04, (byte) 0xD0, 0x00, 0x00};
    private static final LocalDate DATETIME_EPOCH = LocalDate.of(1900, 1, 1);
    private static final Pattern PARAMETER = Pattern.compile("@P(\\d+)");

    private final DataInputStream in;
    private final OutputStream out;
    private final Connection h2;
    private final ByteArrayOutputStream reply = new ByteArrayOutputStream();
    private byte[] request;
    private int position;

    TdsSession(DataInputStream in, OutputStream out, Connection h2) {
        this.in = in;
        this.out = out;
        this.h2 = h2;
    }

    /** Answers requests until the client closes the connection. */
    void run() throws IOException {
        int type;
        while ((type = readRequest()) >= 0) {
            switch (type) {
                case PRELOGIN: preLogin(); break;
                case LOGIN7: login(); break;
                case SQL_BATCH: batch(new String(request, StandardCharsets.UTF_16LE)); break;
                case RPC: rpc(); break;
                default:
                    error("Type de paquet TDS non pris en charge : " + type);
                    done(DONE, DONE_ERROR, 0);
            }
            sendReply();
        }
    }

    /** Reads the packets of one request into {@link #request}; -1 at the end of the stream. */
    private int readRequest() throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        int status;
        try {
            in.readFully(header);
        } catch (EOFException e) {
            return -1;
        }
        do {
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            byte[] payload = new byte[length - 8];
            in.readFully(payload);
            data.write(payload);
            status = header[1] & 0x01;
            if (status == 0) {
                in.readFully(header);
            }
        } while (status == 0);
        request = data.toByteArray();
        position = 0;
        return header[0] & 0xFF;
    }

    private void sendReply() throws IOException {
        byte[] tokens = reply.toByteArray();
        reply.reset();
        int offset = 0, packet = 1;
        do {
            int size = Math.min(PACKET_SIZE - 8, tokens.length - offset);
            boolean last = offset + size == tokens.length;
            int length = size + 8;
            out.write(new byte[]{0x04, (byte) (last ? 1 : 0), (byte) (length >> 8), (byte) length, 0, 0,
                    (byte) packet++, 0});
            out.write(tokens, offset, size);
            offset += size;
        } while (offset < tokens.length);
        out.flush();
    }

    private void preLogin() {
        // VERSION (6 bytes at offset 11), ENCRYPTION (1 byte at offset 17): 2 = not supported.
        reply.write(new byte[]{0x00, 0x00, 11, 0x00, 6, 0x01, 0x00, 17, 0x00, 1, (byte) 0xFF,
                0x08, 0x00, 0x07, (byte) 0xF7, 0x00, 0x00, 0x02}, 0, 18);
    }

    /**
     * The login packet is never read, so any user name and password are accepted, whereas SQL
     * Server checks them.
     */
    private void login() {
        String product = "Microsoft SQL Server";
        u8(0xAD);
        u16(1 + 4 + 1 + product.length() * 2 + 4);
        u8(1);
        reply.write(new byte[]{0x07, 0x01, 0x00, 0x00}, 0, 4);
        bVarChar(product);
        reply.write(new byte[]{0x08, 0x00, 0x07, (byte) 0xF7}, 0, 4);
        envChange(1, "BASE CHANTIERS", "master");
        u8(0xE3);
        u16(8);
        u8(7);
        u8(COLLATION.length);
        reply.write(COLLATION, 0, COLLATION.length);
        u8(0);
        envChange(4, String.valueOf(PACKET_SIZE), String.valueOf(PACKET_SIZE));
        done(DONE, 0, 0);
    }

    private void envChange(int type, String newValue, String oldValue) {
        u8(0xE3);
        u16(1 + 1 + newValue.length() * 2 + 1 + oldValue.length() * 2);
        u8(type);
        bVarChar(newValue);
        bVarChar(oldValue);
    }

    private void batch(String sql) {
        if (sql.startsWith("SELECT @@MAX_PRECISION")) {
            // The driver's own opening batch: the maximum decimal precision, then session settings.
            u8(0x81);
            u16(1);
            u16(0);
            u16(1);
            u8(0x26);
            u8(1);
            u8(0);
            u8(0xD1);
            u8(1);
            u8(38);
            done(DONE, DONE_COUNT, 1);
            return;
        }
        execute(TsqlTranslator.translate(sql), new ArrayList<String>(), DONE);
    }

    private void rpc() {
        String sql;
        List<String> bound = new ArrayList<String>();
        try {
            int nameLength = readU16();
            int procedure = nameLength == 0xFFFF ? readU16() : -1;
            String name = procedure < 0 ? readString(nameLength * 2) : "";
            readU16(); // options
            List<String> values = new ArrayList<String>();
            while (position < request.length) {
                readString(readU8() * 2); // parameter name
                readU8(); // status
                values.add(readParameter());
            }
            // Any procedure other than sp_executesql gets an error here, where SQL Server would
            // run it.
            if (procedure != SP_EXECUTESQL && !name.equalsIgnoreCase("sp_executesql")) {
                throw new IllegalArgumentException("Procédure non prise en charge par le serveur de remplacement : "
                        + (procedure < 0 ? name : "#" + procedure));
            }
            // @P0, @P1… take the values that follow the statement and its parameter definitions.
            Matcher marker = PARAMETER.matcher(values.get(0));
            StringBuilder text = new StringBuilder();
            while (marker.find()) {
                bound.add(values.get(2 + Integer.parseInt(marker.group(1))));
                marker.appendReplacement(text, "?");
            }
            marker.appendTail(text);
            sql = text.toString();
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            error(String.valueOf(e.getMessage()));
            done(DONEPROC, DONE_ERROR, 0);
            return;
        }
        execute(TsqlTranslator.translate(sql), bound, DONEPROC);
    }

    private String readParameter() {
        int type = readU8();
        // Only three parameter types are read; any other type ends the whole call with an error,
        // while SQL Server accepts many more.
        switch (type) {
            case 0x26: { // INTN
                readU8();
                int length = readU8();
                long value = 0;
                for (int i = 0; i < length; i++) {
                    value |= (long) readU8() << (8 * i);
                }
                return length == 0 ? null : String.valueOf(length == 4 ? (int) value : value);
            }
            case 0xE7: { // NVARCHAR
                readU16();
                position += COLLATION.length;
                int length = readU16();
                return length == 0xFFFF ? null : readString(length);
            }
            case 0x63: { // NTEXT
                readU32();
                position += COLLATION.length;
                return readString(readU32());
            }
            default:
                throw new IllegalArgumentException("Type de paramètre TDS non pris en charge : " + type);
        }
    }

    /** Runs one statement on H2 and writes its result or its error, closed by the given DONE token. */
    private void execute(String sql, List<String> parameters, int doneToken) {
        try (PreparedStatement statement = h2.prepareStatement(sql)) {
            for (int i = 0; i < parameters.size(); i++) {
                statement.setString(i + 1, parameters.get(i));
            }
            if (statement.execute()) {
                try (ResultSet rows = statement.getResultSet()) {
                    done(doneToken, DONE_COUNT, writeRows(rows));
                }
            } else {
                done(doneToken, DONE_COUNT, statement.getUpdateCount());
            }
        } catch (SQLException e) {
            error(e.getMessage());
            done(doneToken, DONE_ERROR, 0);
        }
    }

    /** COLMETADATA then one ROW a row; answers the number of rows. */
    private int writeRows(ResultSet rows) throws SQLException {
        ResultSetMetaData meta = rows.getMetaData();
        int count = meta.getColumnCount();
        char[] kinds = new char[count];
        u8(0x81);
        u16(count);
        for (int c = 0; c < count; c++) {
            u16(0); // user type
            u16(1); // nullable
            switch (meta.getColumnType(c + 1)) {
                case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                    kinds[c] = 'i'; u8(0x26); u8(4); break;
                case Types.BIGINT:
                    kinds[c] = 'l'; u8(0x26); u8(8); break;
                // DECIMAL and NUMERIC columns are sent as 8-byte floating-point values, so they
                // can lose exactness that SQL Server's decimal type keeps.
                case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.DECIMAL: case Types.NUMERIC:
                    kinds[c] = 'f'; u8(0x6D); u8(8); break;
                case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                    kinds[c] = 'd'; u8(0x6F); u8(8); break;
                case Types.BOOLEAN: case Types.BIT:
                    kinds[c] = 'b'; u8(0x68); u8(1); break;
                default:
                    kinds[c] = 's'; u8(0xE7); u16(8000); reply.write(COLLATION, 0, COLLATION.length);
            }
            bVarChar(meta.getColumnLabel(c + 1));
        }
        int rowCount = 0;
        while (rows.next()) {
            rowCount++;
            u8(0xD1);
            for (int c = 0; c < count; c++) {
                writeValue(kinds[c], rows, c + 1);
            }
        }
        return rowCount;
    }

    private void writeValue(char kind, ResultSet rows, int column) throws SQLException {
        if (rows.getObject(column) == null) {
            if (kind == 's') {
                u16(0xFFFF);
            } else {
                u8(0);
            }
            return;
        }
        switch (kind) {
            case 'i': u8(4); u32(rows.getInt(column)); break;
            case 'l': u8(8); u64(rows.getLong(column)); break;
            case 'f': u8(8); u64(Double.doubleToLongBits(rows.getDouble(column))); break;
            case 'b': u8(1); u8(rows.getBoolean(column) ? 1 : 0); break;
            case 'd': {
                // Days since 1900-01-01, then three-hundredths of a second since midnight.
                LocalDateTime time = rows.getTimestamp(column).toLocalDateTime();
                long ticks = Math.round(time.toLocalTime().toNanoOfDay() * 300 / 1e9);
                long days = ChronoUnit.DAYS.between(DATETIME_EPOCH, time.toLocalDate()) + ticks / (300L * 86400);
                u8(8);
                u32((int) days);
                u32((int) (ticks % (300L * 86400)));
                break;
            }
            default: {
                String text = rows.getString(column);
                // Text longer than 4000 characters is cut, where SQL Server would return the whole
                // value.
                text = text.length() > 4000 ? text.substring(0, 4000) : text;
                u16(text.length() * 2);
                reply.write(text.getBytes(StandardCharsets.UTF_16LE), 0, text.length() * 2);
            }
        }
    }

    private void error(String message) {
        String server = "STANDIN";
        u8(0xAA);
        u16(4 + 1 + 1 + 2 + message.length() * 2 + 1 + server.length() * 2 + 1 + 2);
        // Every error carries the same fixed number, state and class, unlike SQL Server, which
        // gives each error its own number.
        u32(50000);
        u8(1);
        u8(16);
        u16(message.length());
        reply.write(message.getBytes(StandardCharsets.UTF_16LE), 0, message.length() * 2);
        bVarChar(server);
        u8(0);
        u16(1);
    }

    private void done(int token, int status, int rowCount) {
        u8(token);
        u16(status);
        u16(0);
        u32(rowCount);
    }

    private void bVarChar(String text) {
        u8(text.length());
        reply.write(text.getBytes(StandardCharsets.UTF_16LE), 0, text.length() * 2);
    }

    private void u8(int value) {
        reply.write(value);
    }

    private void u16(int value) {
        u8(value);
        u8(value >> 8);
    }

    private void u32(int value) {
        u16(value);
        u16(value >> 16);
    }

    private void u64(long value) {
        u32((int) value);
        u32((int) (value >> 32));
    }

    private int readU8() {
        if (position >= request.length) {
            throw new IllegalArgumentException("Requête RPC tronquée");
        }
        return request[position++] & 0xFF;
    }

    private int readU16() {
        return readU8() | (readU8() << 8);
    }

    private int readU32() {
        return readU16() | (readU16() << 16);
    }

    private String readString(int bytes) {
        if (bytes < 0 || position + bytes > request.length) {
            throw new IllegalArgumentException("Requête RPC tronquée");
        }
        String text = new String(request, position, bytes, StandardCharsets.UTF_16LE);
        position += bytes;
        return text;
    }
}
