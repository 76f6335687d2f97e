/*
 * Lists the files of one torrent, each with a type icon, a name and a checkbox that turns the file
 * on or off. File names are read once, when the adapter is built, while each file's on/off state
 * is queried from the TorrentCommander on every bind and written back on every click. The list
 * index serves as the torrent's file index in both directions.
 */
package valnonix.apps.torrent.activity.torrentdetails.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.file.FileTypes;
import app.file.FileUtils;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    private TorrentCommander manager = new TorrentCommander();

    private LayoutInflater inflater;
    private TorrentId torrentId;

    private List<String> fileNames;

    public FileListAdapter(LayoutInflater inflater, TorrentId torrentId) {
        this.inflater = inflater;
        this.torrentId = torrentId;
        // Names are taken from the paths at construction, so the row count stays fixed for the
        // lifetime of this adapter.
        fileNames = loadFileNames();
    }

    private String getFileName(int fileIndex) {
        return fileNames.get(fileIndex);
    }

    /**
     * The value comes from getFilePriority on every bind and serves as the file's selection state.
     */
    private int getFilePriority(int fileIndex) {
        return manager.getFilePriority(torrentId, fileIndex);
    }

    private int getFileIconRes(String fileName) {
        String extension = FileUtils.getExtensionWithoutDot(fileName);
        // A name without an extension gets the text icon, as does any type other than video, audio
        // or image.
        if (extension.isEmpty()) {
            return R.drawable.ic_filetype_text_with_bg;
        }
        switch (FileTypes.getFileType(extension)) {
            case VIDEO: return R.drawable.ic_filetype_video_with_bg;
            case AUDIO: return R.drawable.ic_filetype_audio_with_bg;
            case IMAGE: return R.drawable.ic_filetype_image_with_bg;
            default:
                return R.drawable.ic_filetype_text_with_bg;
        }
    }

    private List<String> loadFileNames() {
        List<String> paths = manager.getFilePaths(torrentId);
        List<String> names = new ArrayList<>(paths.size());
        for (String p : paths)
            names.add(FileUtils.getFileName(p));
        return names;
    }

    private boolean isFileEnabled(int i) {
        // Any positive priority counts as enabled, so a file at priority 2 also shows as checked.
        return getFilePriority(i) > 0;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        holder.fileTypeImage.setImageResource(getFileIconRes(getFileName(position)));
        holder.fileName.setText(getFileName(position));
        // The position is stored on the button at each bind because holders are reused, and each
        // holder's single listener must write to whichever file its row shows now.
        holder.enabledButton.setTag(position);
        // setChecked does not fire the click listener, so binding never writes a priority.
        holder.enabledButton.setChecked(isFileEnabled(position));
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemLayout = (ViewGroup) inflater.inflate(R.layout.torrent_details_file_list_item, parent, false);
        return new FileViewHolder(itemLayout);
    }

    @Override
    public int getItemCount() {
        return fileNames.size();
    }

    protected class FileViewHolder extends RecyclerView.ViewHolder {

        public ImageView fileTypeImage;
        public TextView fileName;
        public CompoundButton enabledButton;

        public FileViewHolder(ViewGroup itemLayout) {
            super(itemLayout);
            fileTypeImage = (ImageView) itemLayout.findViewById(R.id.torrentFileTypeImage);
            fileName = (TextView) itemLayout.findViewById(R.id.torrentFileName);
            enabledButton = (CompoundButton) itemLayout.findViewById(R.id.torrentFileEnabledButton);
            enabledButton.setOnClickListener(new FileCheckListener());
        }
    }

    private class FileCheckListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A CompoundButton toggles before its click listener runs, so isChecked already holds
            // the new state. Checking writes priority 1 and unchecking writes 0; for example,
            // unchecking row 3 sets file 3 to 0.
            boolean selected = ((CompoundButton)v).isChecked();
            manager.setFilePriority(torrentId, (Integer)v.getTag(), selected ? 1 : 0);
        }
    }
}
