/*
 * Paging arithmetic for a grid of images. From a total count and a rows-by-columns page size, it
 * derives the page count and the 1-based first and last image shown on the current page. Only the
 * constructor and SetCurrentPage recompute these bounds; the other setters just store values.
 */
package se.c2.web.results.actions;

public class SectionNavigation {

  private int currentPage = 1, 
              lastImage = 1, 
              firstImage = 1,
              imgsPerPage = 1, 
              pages = 1, 
              totalImages = 0; 

  public SectionNavigation(int total, int rowSize, int colSize) {
    SetTotalImages(total);
    SetImagesPerPage(rowSize*colSize);
    updatePages();
    updateFirstImage();
    updateLastImage();
    
  }
  
  /**
   * Example: 25 images at 10 per page give 2 full pages plus a remainder of 5, so 3 pages. 10
   * images at 10 per page give 1 page.
   */
  private void updatePages(){
    if (totalImages<= imgsPerPage){
      SetPages(1);
    }else{
      int pgs = Math.round(totalImages / imgsPerPage);
      int aux = totalImages %  imgsPerPage;
        
      if (pgs != 0 && aux > 0){
        pgs=pgs+1;
      }
      if (pgs < 1){
        pgs = 1;
      }
      SetPages(pgs);
    }
  }
  
  private void updateFirstImage(){
    if (imgsPerPage >= totalImages){
      SetFirstImage(1);
    }else{
      // Page 3 at 10 per page starts at image (3-1)*10+1 = 21.
      SetFirstImage((GetCurrentPage()-1)*imgsPerPage + 1); 
    }
  }
  
  private void updateLastImage(){
    // Continuing the example, 21 + 10 - 1 = 30 is capped at a total of 25.
    SetLastImage(firstImage + imgsPerPage - 1);
    if ( lastImage > totalImages ){
      SetLastImage(totalImages);
    }
  }
  
  public void SetTotalImages( int i){
    totalImages = i;
  }
  
  public void SetLastImage(int i){
    lastImage = i;
  }
  
  public void SetFirstImage(int i){
    firstImage = i;
    
  }
  
  public void SetImagesPerPage(int i){
    imgsPerPage = i;
  }
  
  public void SetPages(int i){
    pages = i;
  }
  
  public void SetCurrentPage(int i){
    // A page above the count is clamped to the last page.
    if(i>pages){
      i=pages;
    }
    
    currentPage = i;
    
    updateFirstImage();
    updateLastImage();
  }
  
  
  public int GetCurrentPage(){
    return currentPage;
  }
  
  public int GetImagesPerPage(){
    return imgsPerPage;
  }

  public int GetFirstImage(){
    return firstImage;
  }
  
  public int GetLastImage(){
    return lastImage;
  }
  
  public int GetPages(){
    return pages;
  }
  
  public int GetTotalImages(){
    return totalImages;
  }
}
