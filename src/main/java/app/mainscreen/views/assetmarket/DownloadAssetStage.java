/*
 * Downloads an asset from a URL into a temporary file, shows the progress in a small undecorated
 * window, then installs the file according to its extension and closes the window. The constructor
 * builds the layout through getMainView, which creates the background Task, binds the progress bar
 * to it and starts it on a new thread. The task reports progress as bytes read against the size
 * given to the constructor, then dispatches to an icon-pack import or a page import. The temporary
 * file is then deleted and kill hides the stage on the JavaFX thread.
 */
package app.mainscreen.views.assetmarket;

import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.api.PageManager;
import app.core.logging.Logger;
import app.frames.Messages;
import app.frames.TPStage;
import app.utils.JavaFXUtils;
import app.utils.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

public class DownloadAssetStage extends TPStage {

    /**
     * Kept so the anonymous Runnable in kill can hide this stage.
     */
    private DownloadAssetStage ref = this;
    private Task<Integer> downloadTask;
    private Label status;
    /**
     * Replaced by the constructor's size argument and used as the total when progress is reported,
     * so a wrong size gives a wrong fraction.
     */
    private long downloadSize = 100000;
    private String url;
    private String name;
    
    
    public DownloadAssetStage(String url, String name, long size) {

        // Stops the JavaFX runtime from exiting when this stage hides itself and it was the last
        // window showing.
        Platform.setImplicitExit(false);
        
        this.downloadSize = size;
        this.url = url;
        this.name = name;
        
        initStyle(StageStyle.UNDECORATED);

        StackPane stageContainer = new StackPane();
        JavaFXUtils.applyBaseStyling(stageContainer, this);


        BorderPane root = new BorderPane();

        BorderPane titleBar = JavaFXUtils.addTitleBar(this, "Downloading and installing '" + name + "'...");
        setDraggable(titleBar);
        root.setTop(titleBar);
        // getMainView builds and starts the download task, so the download begins while the stage
        // is still being constructed.
        root.setCenter(getMainView());
        
        stageContainer.getChildren().add(root);
        
        Scene scene = new Scene(stageContainer, 500, 150);
        
        setScene(scene);
    }
    
    private Node getMainView() {
        VBox vbox = new VBox();
        
        // The task must exist before the bar so the bar's progress can be bound to it.
        downloadTask = runUpdateDownload();
        
        ProgressBar bar = new ProgressBar();
        bar.progressProperty().unbind();
        bar.progressProperty().bind(downloadTask.progressProperty());
        bar.setPrefWidth(480);
        bar.setMinWidth(480);
        bar.setMaxWidth(480);
        bar.setPrefHeight(50);
        vbox.getChildren().add(bar);
        VBox.setMargin(bar, new Insets(10, 10, 10, 10));
 
        // Only echoes task messages to standard output; the task shown here never calls
        // updateMessage.
        downloadTask.messageProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                String downloadConsoleOutput = newValue;
                System.out.println("Download output: " + downloadConsoleOutput);
            }
            
        });
 
        // Runs the download off the JavaFX thread so the window stays responsive.
        new Thread(downloadTask).start();
        
        status = new Label("Downloading update...");
        status.setPrefWidth(480);
        status.setMinWidth(480);
        status.setMaxWidth(480);
        
        status.setStyle("-fx-text-fill: white");
        
        VBox.setMargin(status, new Insets(10, 10, 10, 10));
        vbox.getChildren().add(status);
        
        return vbox;
    }
    
    /**
     * Called from the download thread, so the hide is posted to the JavaFX thread with runLater.
     */
    private void kill() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                ref.hide();
            }
        });
    }
    
    /**
     * Both the success path and the failure path return 0, so the result value carries no outcome.
     */
    private Task<Integer> runUpdateDownload() {
        return new Task<Integer>() {
 
            private long downloadedSize = 0;
            
            @Override
            protected Integer call() throws Exception {
                // Each download uses the same file name in the base directory, so a new download
                // overwrites any earlier temporary file.
                File tmpAssetFile = new File(Api.getBaseDir() + File.separator + "asset.tmp");
                
                Logger.get().log("Asset Gallery", "Downloading '" + url + "' to temporary file '" + tmpAssetFile.getAbsolutePath() + "'");
                Logger.get().log("Asset Gallery", "Download size: '" + downloadSize + "'");

                // Try-with-resources closes both the network stream and the file when the loop
                // ends or an IOException is thrown.
                try (BufferedInputStream in = new BufferedInputStream(new URL(url).openStream()); FileOutputStream fileOutputStream = new FileOutputStream(tmpAssetFile)) {
                    byte dataBuffer[] = new byte[1024];
                    int bytesRead;
                    // read returns -1 at end of stream; each chunk is at most 1024 bytes, and only
                    // bytesRead bytes of the buffer are written.
                    while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                        fileOutputStream.write(dataBuffer, 0, bytesRead);
                        downloadedSize += bytesRead;
                        // For example, after 500 reads of 1024 bytes with downloadSize 1024000,
                        // progress is 512000/1024000, so the bar shows half.
                        updateProgress(downloadedSize, downloadSize);
                    }
                } catch (IOException e) {
                    // On a failed download the install step is skipped, the user is told and the
                    // stage is hidden.
                    Logger.get().logError("Asset Gallery", "Could not download file: " + e.getLocalizedMessage());
                    MessageUtil.showInfoMessage("Could not download asset. Please try again. For more information, check the log file.");
                    kill();
                    return 0;
                }
                
                // Label text must change on the JavaFX thread, because this code runs on the
                // download thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        status.setText("Installing asset '" + name + "'...");
                    }
                    
                });
                
                
                // The install path is picked from the URL's ending after trimming whitespace: .tpi
                // imports an icon pack, .tpz imports pages, .tpp does nothing, and any other
                // ending shows an error message.
                if (url.trim().endsWith(".tpi") == true) {
                    Tools.importIconPackByFile(tmpAssetFile);
                } else if (url.trim().endsWith(".tpz") == true) {
                    saveDownloadedPage(tmpAssetFile);
                } else if (url.trim().endsWith(".tpp") == true) {
                    
                } else {
                    MessageUtil.showInfoMessage("Unfortunately, the link is broken and could not be installed...");
                }
                
                
                // The temporary file is removed after installation whatever the branch taken.
                if (tmpAssetFile.exists() == true) {
                    tmpAssetFile.delete();
                }
                
                kill();
           
                return 0;
            }
        };
    }
    

    /**
     * Imports the pages file and maps the importer's result code to a message: 0 means success,
     * with a different message when misc images were included, 1 is an unknown error, 2 means
     * pages already exist, and 99 means success with renamed pages. Any other code shows nothing.
     */
    protected void saveDownloadedPage(File selectedFile) {
        PageManager.getInstance().importTpzFile(selectedFile, true, new PageManager.PageImportListener() {
            
            @Override
            //boolean true = file had misc images, otherwise its just installable pages
            public void onResult(int resultCode, boolean hasMiscImages, String data) {
                
                switch(resultCode) {
                
                    case 0:
                        if (hasMiscImages == true) {
                            MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_import_success_with_misc_images"));
                        } else {
                            MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_import_success"));
                        }
                        
                        break;
                            
                    case 1:
                        MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_cannot_import_file_unknown_error"));
                        break;
                    case 2:
                        MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_cannot_import_file_contains_existing_pages"));
                        break;
                    case 99:

                        MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_import_success_but_renamed"));
                        break;
                }
                
            }
        });
    }

}
