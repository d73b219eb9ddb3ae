/*
 * A plain mutable bean with one field and one getter/setter pair for each column of the documents
 * table. FileEntryDao copies it to a row and back field by field, so a new field only reaches the
 * database once the DAO's values and entry methods handle it.
 */
package app.data.db.entity;

/**
 * The document record, one row of the documents table: a folder (folder = true, its children as
 * JSON in childJson) or a saved document (its page paths as JSON in data, with the content type and
 * card type it was scanned as).
 */
public class FileEntry {
    /**
     * Stays 0 until stored, when FileEntryDao.insert sets it to the row id. A non-zero id makes a
     * later insert replace that row.
     */
    private int id;
    private String name;
    private long time;
    private int type;
    /**
     * Stored in the folder column as 1 or 0.
     */
    private boolean folder;
    /**
     * JSON text describing a folder's children, stored as it is.
     */
    private String childJson;
    private boolean pending;
    private int status;
    private String path;
    /**
     * A JSON array of page file paths. FileEntryDao.insert reads it to compute size.
     */
    private String data;
    /**
     * Total bytes of the page files. It is recomputed only by insert, and only when data is set.
     * update writes whatever value it holds.
     */
    private long size;
    private int position;
    /**
     * Stored in the checked column as 1 or 0.
     */
    private boolean check;
    private int contentType;
    /**
     * Stored as text, unlike contentType, which is an integer.
     */
    private String cardType;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isFolder() { return folder; }
    public void setFolder(boolean folder) { this.folder = folder; }
    public String getChildJson() { return childJson; }
    public void setChildJson(String childJson) { this.childJson = childJson; }
    public boolean isPending() { return pending; }
    public void setPending(boolean pending) { this.pending = pending; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
    public int getContentType() { return contentType; }
    public void setContentType(int contentType) { this.contentType = contentType; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
}
