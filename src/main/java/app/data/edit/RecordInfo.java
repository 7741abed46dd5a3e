/*
 * Plain holder for a stored recording's id, name, path, state, tags, transcript path and size in
 * bytes, with a getter for the path.
 */
package app.data.edit;

public class RecordInfo {
    public int id;
    public long size;
    public String name;
    public String path;
    public int state;
    public String textPath;
    public String tags;

    public RecordInfo(int id, String name, String path, int state, String tags,
                      String textPath, long size) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.state = state;
        this.tags = tags;
        this.textPath = textPath;
        this.size = size;
    }

    public String getPath() {
        return path;
    }
}
