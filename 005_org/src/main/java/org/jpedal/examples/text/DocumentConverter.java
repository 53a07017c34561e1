package org.jpedal.examples.text;

import com.ixleza.pdfdoc.midlevel.fv;

import java.io.File;
import java.util.ResourceBundle;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration", "WeakerAccess"})
abstract class DocumentConverter {
  
  /** location to store output */
  String outputDir;
  
  /** extraction mode, set by subclasses */
  ExtractionMode mode;
  
  /** page to start at */
  int startPage=-1;
  
  /** page currently read */
  private int currentPage=-1;
  
  /** flag to show open */
  boolean opened;
  
  /** base path, read from a system property */
  String basePath;
  
  /** actual decoder */
  org.jpedal.j decoder;
  
  /** last state of data extraction */
  org.jpedal.objects.k savedState;
  
  /** handles grouping operations */
  org.jpedal.grouping.b groupingHandler;

  /** message and path strings, stored XOR-masked */
  private static final String[] strings = {
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode("")
  };
  
  /** path separator, read from a system property */
  static final String fileSeparator=System.getProperty( decode("") );
  
  /** optional password for file */
  String password;
  
  /** name of document */
  String fileName;

  /** pdf as a byte stream */
  byte[] documentData;

  /**
   * unmasks a stored string
   */
  private static String decode(final String value) {
    final char[] chars = value.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 5) {
        case 0:
          key = 49;
          break;
        case 1:
          key = 6;
          break;
        case 2:
          key = 99;
          break;
        case 3:
          key = 125;
          break;
        default:
          key = 86;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * process the file/tree and generates the data
   */
  void exportFile(final String file) throws org.jpedal.exception.a {

    throw new UnsupportedOperationException( strings[ 12] );
  }
  
  /**
   * create new converter
   *
   * @param documentFolder the name of the folder or file containing PDF
   */
  public DocumentConverter(final String documentFolder) {
    
    final String tmp=System.getProperty( strings[ 3] );
    
    basePath=tmp;
    
    fileName=documentFolder;
  }

  public DocumentConverter(final byte[] documentData) {

    final String tmp=System.getProperty( strings[ 0] );

    this.basePath=tmp;

    this.documentData = documentData;
  }
  
  /**
   * set password if required for decryption
   */
  public void setPassword(final String open) {
    password=open;
  }
  
  /**
   * sets up the decoder and any initial values. Only called from constructor but
   * must be called by Subclasses if it overrides method
   */
  @SuppressWarnings("UnusedParameters")
  void initDecoder() {
    
    try{
      org.jpedal.utils.j.a(ResourceBundle.getBundle(fv.a(strings[2])));
    }catch(final Exception e){
      e.printStackTrace();
      System.out.println(strings[1]);
    }
    
    /**
     * create the decoder object which opens and decodes the PDF file
     */
    switch(mode){
      case OUTLINE : decoder=new org.jpedal.k(false);
        decoder.i(1);
        org.jpedal.k.g(true);
        break;
      case TEXT :
        decoder=new org.jpedal.k(false);
        decoder.i(1);
        org.jpedal.k.g(true);
        break;
      case COLORTEXT :
        decoder = new org.jpedal.k(true);

        //make sure font outlines ready for rendering
        org.jpedal.fonts.FontMappings.setFontReplacements();

        decoder.i(1);
        org.jpedal.k.g(true);

        decoder.M();
        org.jpedal.grouping.b.B=false;
        break;
      case COLORTEXT2 : decoder=new org.jpedal.k(false);
        //make sure font outlines ready for rendering
        org.jpedal.fonts.FontMappings.setFontReplacements();
        decoder.N();
        decoder.i(1);
        org.jpedal.k.g(true);
        break;
      default :
        decoder=new org.jpedal.k(false);
        break;
    }
    
    if(!basePath.endsWith( fileSeparator)){
      
      basePath+=fileSeparator;
    }
  }
  
  /**
   * selects page to view text for (1 will be page at start of document)
   */
  void selectPage(final int pageNumber) throws org.jpedal.exception.a {
    if(pageNumber == this.currentPage){
      return;
    }
    savedState = decoder.r();

    decoder.a(true);

    try {
      final boolean markupHandling = decoder.P().b().e();
      decoder.P().b().a(true);
      decoder.j(pageNumber);
      decoder.P().b().a(markupHandling);
    } catch (final Exception e) {
      throw new org.jpedal.exception.a(e.getMessage());
    }

    groupingHandler = decoder.a();
    this.currentPage = pageNumber;

  }
  
  /**
   * return number of pages in the document
   */
  public int getPageCount() {
    return decoder.F();
  }
  
  /**
   * opens the document for reading page content.
   *
   * @return true if opened correctly, false otherwise.
   */
  public boolean openDocument() throws org.jpedal.exception.a {
    
    opened=false;
    currentPage=-1;
    
    try {
      
      if(fileName != null){
        
        if(password==null){
          
          decoder.b(fileName);
          
        }else{
          
          decoder.a(fileName, password);
        }
      }else if(documentData!=null){
          if(password==null){

              decoder.a(documentData);

          }else{

              decoder.a(documentData,password);
          }
      }
      if(decoder.G() && !decoder.H() && !decoder.K()){

        if(!decoder.K()){
          throw new org.jpedal.exception.a(strings[4]);
        }

        if(password==null){
          throw new org.jpedal.exception.a(strings[6]);
        }

        if(password!=null){
          throw new org.jpedal.exception.a(strings[5]+password);
        }
      }

      opened=true;
      
    } catch (final Exception e) {

      throw new org.jpedal.exception.a(e.getMessage());
    }
    
    return opened;
  }
  
  /**
   * close file and tidy up
   */
  public void close() {
    
    if(decoder==null){
      return;
    }
    
    try {
      if(decoder.f()){
        decoder.a(true);
        decoder.n();
      }
    } catch (final UnsupportedOperationException e) {
      throw e;
    }
  }
  
  /**
   * process a folder or Pdf document
   */
  void processDirectory(final String file) throws org.jpedal.exception.a {
    String somePath=file;
    final File path;
    
    if(file.toLowerCase().endsWith( strings[ 10])){
      
      exportFile(somePath);
      
      return;
    }
    
    if(!somePath.endsWith( "") && !somePath.endsWith( ""))
      somePath+=fileSeparator;
    
    path=new File(somePath);
    
    if(!path.isDirectory()){
      throw new org.jpedal.exception.a(strings[ 7]+somePath);
    }
    
    String list[]=null;
    
    try {
      final File dir=new File(somePath);
      if(!dir.isDirectory()){
        System.err.println(somePath +strings[ 8]);
      }else
        list=dir.list();
    } catch (final Exception e) {
      throw new org.jpedal.exception.a(strings[ 11]+ e.getMessage());
    }
    
    int i=0;
    final int count=list.length;
    
    String nextfile;
    // Convert each pdf
    //noinspection ForLoopReplaceableByForEach
    for(i=0;i<count;i++){
      
      nextfile=list[i];
      
      if(nextfile.toLowerCase().endsWith( strings[ 9])){
        
        fileName=somePath +nextfile;
        
        exportFile(somePath+nextfile);
      }
    }
  }
}
